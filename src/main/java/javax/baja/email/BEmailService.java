/*
 * Acts as the mail service: it owns email account children, starts and stops their polling with
 * the service's lifecycle, and forwards the send action to the first outgoing account. Each
 * account's status is refreshed on start, stop, enable and disable, and accounts added or removed
 * while the service runs are started or stopped at once.
 */
package javax.baja.email;

import javax.baja.license.Feature;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Email is a generic asynchronous mail transport facility within
 * baja. 
 *
 */
/*<faces:tag name = "emailService">*/
public class BEmailService extends BAbstractService
{
    /*<faces:prop name = "send">*/
    
    // send
    public static final Action send = newAction(0, new BEmail(), null);

    public void send(BEmail email) { invoke(send, email, null); }

    /*</faces:prop>*/
    
    /*<faces:code>*/
    
    public static final Type TYPE = Sys.loadType(BEmailService.class);
    
    public Type getType() { return TYPE; }
    
    /**
     * Sends through the first BOutgoingAccount child by invoking its send action with the same
     * context; without one it throws BajaRuntimeException.
     */
    public void doSend(BEmail email, Context cx)
    {
        BOutgoingAccount out = getDefaultOutgoingAccount();
        if (out == null)
            throw new BajaRuntimeException("BEmailService.send: There is no default outgoing account available");
            
        out.invoke(BOutgoingAccount.send, email, cx);
    }
    
    /**
     * Upon started, check that JavaMail is available, then update the
     * status of each child account and begin polling the operational ones.
     */
    public void serviceStarted()
        throws Exception
    {    
        super.serviceStarted();

        Class c = null;

        // JavaMail's SMTP transport class is probed by name; if it cannot be loaded the service
        // fails to start before any account begins polling.
        try { c = Class.forName("com.sun.mail.smtp.SMTPTransport"); }
        catch(ClassNotFoundException e) {}
        
        if (c == null)
            throw new BajaRuntimeException(
"EmailService will not trasmit and receive email without mail.jar in " + 
"jre/lib/ext, download the the JavaMail Api from " + 
"http://java.sun.com/products/javamail/downloads/index.html, retrieve mail.jar " + 
"from the JavaMail zip file, and copy mail.jar to rel/jre/lib/ext.");

        BEmailAccount[] a = getAccounts();
        
        for(int i =0; i < a.length; ++i)
        {
            // Status is refreshed first so that isOperational reflects the current state; accounts
            // that are not operational are left idle.
            a[i].updateStatus();
            if (a[i].isOperational())
                a[i].beginPolling();
        }
    }
    
    public void serviceStopped()
        throws Exception
    {
        super.serviceStopped();

        BEmailAccount[] a = getAccounts();
        
        for(int i =0; i < a.length; ++i)
        {
            // Every account stops polling here, operational or not, after its status is refreshed.
            a[i].updateStatus();
            a[i].endPolling();
        }
    }
    
    public void enabled()
    {
        BEmailAccount[] a = getAccounts();
        
        for(int i = 0; i < a.length; ++i)
            a[i].updateStatus();        
    }
    
    public void disabled()
    {
        BEmailAccount[] a = getAccounts();
        
        for(int i = 0; i < a.length; ++i)
            a[i].updateStatus();        
    }
    
    private final BEmailAccount[] getAccounts()
    {
        return (BEmailAccount[])getChildren(BEmailAccount.class);
    }
    
    public BIcon getIcon() { return icon; }
    
    public void added(Property property, Context context)
    {
        super.added(property, context);
        
        // Only while running is a newly added account started, the same way as at service start;
        // accounts added while stopped wait for serviceStarted.
        if (!isRunning())
            return;

        if (property.getType().is(BEmailAccount.TYPE))
        {
            BEmailAccount a = (BEmailAccount)get(property);
            
            a.updateStatus();
            if (a.isOperational())
                a.beginPolling();
        }            
    }

    public void removed(Property property, BValue value, Context context)
    {
        // Polling is ended only while the service runs, since serviceStopped already ends it for
        // every account.
        if (!isRunning())
            return;
        
        if (property.getType().is(BEmailAccount.TYPE))
            ((BEmailAccount)value).endPolling();
    }


    public Type[] getServiceTypes()
    {
        return serviceTypes;
    }

    public Feature getLicenseFeature()
    {
        // Looks up the email feature from the license manager.
        return Sys.getLicenseManager().getFeature("tridium", "email");
    }
    
    private static final BIcon icon = BIcon.std("email.png");
    
    private static Type[] serviceTypes = { TYPE };

    public static final Log log = Log.getLog("email");


    /**
     * Return the default outgoing account, the first one found.
     */
    public BOutgoingAccount getDefaultOutgoingAccount() {
        // The first outgoing child returned is the default; with no outgoing child the result is
        // null, which doSend reports as an error.
        BOutgoingAccount[] out = (BOutgoingAccount[])this.getChildren(BOutgoingAccount.class);
        if(out == null) {
            return null;
        } else if( out.length == 0 ) {
            return null;
        } else {
            return out[0];
        }
    }

    
    /*</faces:code>*/
}
