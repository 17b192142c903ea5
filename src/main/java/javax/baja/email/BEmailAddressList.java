/*
 * Holds an ordered list of email addresses as an unchangeable simple value. The array is copied on
 * the way in through make(BEmailAddress[]) and on the way out through getAddresses, so callers
 * cannot alter a stored list. The string form joins the entries with ';', and decoding splits on
 * ';' and parses each piece with BEmailAddress's own decoder; validation runs each address's
 * validator in turn.
 */
package javax.baja.email;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BIValidator;
import javax.baja.util.CannotValidateException;

/**
 * BEmailAddressList specifies a list of <code>BEmailAddress</code>es
 */
public final class BEmailAddressList extends BSimple implements BIValidator
{
    /**
     * DEFAULT and NULL are separate empty lists; isNull tests identity, so only NULL reports null,
     * though both encode as the empty string and compare equal.
     */
    public static final BEmailAddressList DEFAULT = new BEmailAddressList(new BEmailAddress[0]);
    
    public static final BEmailAddressList NULL = new BEmailAddressList(new BEmailAddress[0]);

    public static final Type TYPE = Sys.loadType(BEmailAddressList.class);
    
    public static final BEmailAddressList make(BEmailAddress[] a)
    {
        return new BEmailAddressList(clone(a));
    }
    
    public static final BEmailAddressList make(BEmailAddress a)
    {
        return new BEmailAddressList(new BEmailAddress[] {a});
    }
        
    /**
     * Null or empty input gives NULL; any exception from decoding, including an illegal-character
     * error from BEmailAddress, is rethrown as BajaRuntimeException.
     */
    public static final BEmailAddressList make(String addr)
    {
        try { return (BEmailAddressList)NULL.decodeFromString(addr); }
        
        catch(Exception e) {
            throw new BajaRuntimeException(e.getMessage(), e); 
        }
    }
    
    public final BEmailAddress[] getAddresses() { return clone(addr); }
    
    /**
     * Shallow copy: the elements are shared, and a null array stays null.
     */
    private static final BEmailAddress[] clone(BEmailAddress[] a)
    {
        if (a == null)
            return null;

        BEmailAddress[] ret = new BEmailAddress[a.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        return ret;
    }

    public final boolean isNull()
    {
        if (this == NULL)
            return true;
        else
            return false;
    }
    
    /**
     * Order-sensitive hash: for two addresses with hashes h1 and h2 the result is 31*h1 + h2.
     */
    public final int hashCode()
    {
        int ret = 0;
        
        if (addr == null)
            return ret;
        
        for(int i = 0; i < addr.length; ++i)
            ret = 31*ret + addr[i].hashCode();
        
        return ret;
    }
    
    /**
     * Equal only with the same length and equal addresses at each position, so the same addresses
     * in another order differ.
     */
    public final boolean equals(Object o)
    {
        if (o instanceof BEmailAddressList)
        {
            BEmailAddressList in = (BEmailAddressList)o;
            
            if (addr == null)
                return in.addr == null;
                    
            if (in.addr == null)
                return false;
            
            if (in.addr.length != addr.length)
                return false;
            
            for(int i = 0; i < addr.length; ++i)
                if (!addr[i].equals(in.addr[i]))
                    return false;
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /* Serialization ----------------------------*/
    
    public final void encode(DataOutput out)
        throws IOException
    {
        out.writeUTF(encodeToString());
    }

    public final BObject decode(DataInput in)
        throws IOException
    {
        return decodeFromString(in.readUTF());    
    }

    /**
     * Joins each address's toString with ';' in order; an empty list gives the empty string.
     */
    public final String encodeToString()
        throws IOException
    {
        if (isNull())
            return "";
            
        if (addr == null)
            return "";
        
        StringBuffer sb = new StringBuffer();
        
        for(int i = 0; i < addr.length; ++i)
        {
            if (i > 0)
                sb.append(";");
            
            sb.append(addr[i].toString());
        }
        
        return sb.toString();
    }

    /**
     * For example "a@b|Al;c@d" yields two addresses, the first with personal name "Al" and the
     * second with none; null or empty input returns NULL rather than a new empty list.
     */
    public final BObject decodeFromString(String s)
        throws IOException
    {
        if (s == null)
            return NULL;
        
        if (s.equals(""))
            return NULL;
        
        String[] parts = TextUtil.split(s, ';');                
        BEmailAddress[] a = new BEmailAddress[parts.length];

        for(int i = 0; i < parts.length; ++i)
            a[i] = (BEmailAddress)BEmailAddress.NULL.decodeFromString(parts[i]);        
        
        return new BEmailAddressList(a);
    }
        
    /**
     * Validates the addresses in order and stops at the first failure; any exception, including a
     * ClassCastException when the object is not a BEmailAddressList, is wrapped in
     * CannotValidateException.
     */
    public final void validate(BObject object, Context cx)
        throws CannotValidateException
    {
        BEmailAddress[] alist = null;
        
        try {
            BEmailAddressList list = (BEmailAddressList)object;
            alist = list.getAddresses();
            
            if (alist == null)
                return;
                
            for(int i = 0; i < alist.length; ++i)            
                alist[i].validate(alist[i], cx);
        }
        catch(Exception e) {
            throw new CannotValidateException(e.getMessage(), e);
        }
    }

    public final Type getType() { return TYPE; }
    
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
        
    private BEmailAddress[] addr;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

    private BEmailAddressList(BEmailAddress[] addr)
    {
        this.addr = addr;
    }
}
