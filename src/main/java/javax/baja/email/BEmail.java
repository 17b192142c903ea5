/*
 * Component that holds one email message: sender, recipient lists, date, subject, body part,
 * attachments and headers, each stored as a property. The constructors fill the to list from a
 * string, a single address or a list, and always store the text as a BTextPart body. Sending is an
 * action: doSend finds the email service and invokes the service's send action with this email as
 * its argument, so the delivery itself takes place in the service.
 */
package javax.baja.email;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEmail
    extends BComponent
{


/////////////////////////////////////////////////////////////
// Properties
/////////////////////////////////////////////////////////////

  /**
   * From slot.
   */
  public BEmailAddress getFrom() { return (BEmailAddress)get(from); }
  public void setFrom(BEmailAddress v) { set(from, v, null); }
  public static final Property from = newProperty(0, BEmailAddress.DEFAULT, null);

  /**
   * To slot.
   */
  public BEmailAddressList getTo() { return (BEmailAddressList)get(to); }
  public void setTo(BEmailAddressList v) { set(to, v, null); }
  public static final Property to = newProperty(0, BEmailAddressList.DEFAULT, null);

  /**
   * Cc slot.
   */
  public BEmailAddressList getCc() { return (BEmailAddressList)get(cc); }
  public void setCc(BEmailAddressList v) { set(cc, v, null); }
  public static final Property cc = newProperty(0, BEmailAddressList.DEFAULT, null);

  /**
   * Bcc slot.
   */
  public BEmailAddressList getBcc() { return (BEmailAddressList)get(bcc); }
  public void setBcc(BEmailAddressList v) { set(bcc, v, null); }
  public static final Property bcc = newProperty(0, BEmailAddressList.DEFAULT, null);

  /**
   * Date slot.
   */
  public BAbsTime getDate() { return (BAbsTime)get(date); }
  public void setDate(BAbsTime v) { set(date, v, null); }
  public static final Property date = newProperty(0, BAbsTime.DEFAULT, null);

  /**
   * Subject slot.
   */
  public String getSubject() { return getString(subject); }
  public void setSubject(String v) { setString(subject, v, null); }
  /**
   * Defaults to an empty subject.
   */
  public static final Property subject = newProperty(0, new String(), null);

  /**
   * Body slot.
   */
  public BEmailPart getBody() { return (BEmailPart)get(body); }
  public void setBody(BEmailPart v) { set(body, v, null); }
  /**
   * Defaults to a new text part, so getBody returns a part even before a body is set.
   */
  public static final Property body = newProperty(0, new BTextPart(), null);

  /**
   * Attachments slot.
   */
  public BEmailPartList getAttachments() { return (BEmailPartList)get(attachments); }
  public void setAttachments(BEmailPartList v) { set(attachments, v, null); }
  public static final Property attachments = newProperty(0, new BEmailPartList(), null);

  /**
   * Headers slot.
   */
  public BEmailHeaderList getHeaders() { return (BEmailHeaderList)get(headers); }
  public void setHeaders(BEmailHeaderList v) { set(headers, v, null); }
  public static final Property headers = newProperty(0, new BEmailHeaderList(), null);


  /**
   * Send action.
   */
  public void send() { invoke(send, null, null); }
  /**
   * Runs when the send action is invoked. The service is looked up on each call through
   * Sys.getService and receives this email as the action argument.
   */
  public void doSend(Context cx)
  {
    BEmailService es = (BEmailService)Sys.getService(BEmailService.TYPE);
    es.doInvoke( BEmailService.send, this, cx );
  }
  public static final Action send = newAction(0, null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE;
  static {
    Class c = BEmail.classCache;
    if(c==null) { c = loadClass("[Ljavax.baja.email.BEmail;", false); classCache = c; }
    TYPE = Sys.loadType(c);
  }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public BEmail() { }
  public BEmail(String recipients, String subj, String text) { 
    // The recipient string is parsed by BEmailAddressList.make into the to list. Cc and bcc keep
    // their defaults.
    setTo( BEmailAddressList.make(recipients) ); 
    setSubject(subj);
    setBody( new BTextPart(text) );
  }
  
  public BEmail(BEmailAddress recipient, String subj, String text) { 
    // Builds the to list from the one address.
    setTo( BEmailAddressList.make(recipient) ); 
    setSubject(subj);
    setBody( new BTextPart(text) );
  }

  public BEmail(BEmailAddressList recipients, String subj, String text) { 
    // The given list is stored directly as the to property.
    setTo( recipients ); 
    setSubject(subj);
    setBody( new BTextPart(text) );
  }


  static Class loadClass(String s, boolean flag)
  {
    try
    {
      Class c = Class.forName(s);
      if(!flag) c = c.getComponentType();
      return c;
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  static Class classCache;

}
