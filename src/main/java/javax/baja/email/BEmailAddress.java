/*
 * Represents an email address with an optional personal name as an unchangeable simple value built
 * through make, whose private constructor rejects separator characters and trims the address. Its
 * string form is the address, then '|' and the name when one is set; decodeFromString parses that
 * back and maps null or empty input to NULL. Equality and hashing compare both fields, and
 * validation passes a non-empty address to JavaMail's InternetAddress.
 */
package javax.baja.email;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BIValidator;
import javax.baja.util.CannotValidateException;
import javax.mail.internet.InternetAddress;

/**
 * A wrapper for a javax.mail.Address.
 *
 */
/*<faces:tag name = "emailAddress">*/
public final class BEmailAddress extends BSimple implements BIValidator
{
    /**
     * NULL is this same instance, so isNull's identity test matches either name.
     */
    public static final BEmailAddress DEFAULT = new BEmailAddress(null, null);

    public static final BEmailAddress NULL = DEFAULT;
    
    public static final Type TYPE = Sys.loadType(BEmailAddress.class);

    /**
     * Both make overloads go through the constructor, so a '|' or ';' in either argument throws
     * LocalizableRuntimeException; only the address is trimmed, the personal name is kept as
     * given.
     */
    public static final BEmailAddress make(String address, String personalName)
    {
        return new BEmailAddress(address, personalName);
    }
    
    public static final BEmailAddress make(String address)
    {
        return new BEmailAddress(address, null);
    }
    
    /**
     * Return the address portion of this BEmailAddress (which may be a
     * hostname, depending on the type of address this represents).
     */
    public final String getAddress() { return address; }
    
    /**
     * Return the personal name associated with this BEmailAddress.
     */
    public final String getPersonal() { return personal; }

    /**
     * Also true for any value whose fields are each null or empty, so make("") counts as null here
     * even though equals tells it apart from NULL.
     */
    public final boolean isNull()
    {
        if (this == NULL ||
            ((personal == null || personal.length() == 0) &&
             (address == null || address.length() == 0)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * XORs the hashes of whichever fields are non-null, so values that equals accepts always hash
     * alike.
     */
    public final int hashCode()
    {
        if (personal != null && address != null)
            return address.hashCode() ^ personal.hashCode();
        else if (address != null)
            return address.hashCode();
        else if (personal != null)
            return personal.hashCode();
        else
            return 0;
    }

    /**
     * In each field null equals only null, so an empty string and null differ; a non-BEmailAddress
     * argument, including null, gives false.
     */
    public final boolean equals(Object o)
    {
        if ((o instanceof BEmailAddress))
        {
            BEmailAddress in = (BEmailAddress)o;
            
            if (address == null && in.address != null)
                return false;
            if (address != null && in.address == null)
                return false;
            if (address != null)
                if (!address.equals(in.address))
                    return false;
            
            if (personal == null && in.personal != null)
                return false;
            if (personal != null && in.personal == null)
                return false;
            if (personal != null)
                if (!personal.equals(in.personal))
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
     * make("a@b", "cdefg") encodes as "a@b|cdefg" and make("a@b") as "a@b"; null values encode as
     * the empty string, which decodes back to NULL.
     */
    public final String encodeToString()
        throws IOException
    {
        if (isNull())
            return "";
            
        if (address == null && personal == null)
            return "";
        
        StringBuffer sb = new StringBuffer();
        
        sb.append(address);

        if (personal != null)
            sb.append('|').append(personal);

        return sb.toString();
    }

    /**
     * Splits at the first '|': "z@y|aaa" gives address "z@y" and name "aaa", "z@y|" an empty name,
     * "|aaa" an empty address, and "z@y" a null name; a second '|' stays in the name and makes the
     * constructor throw.
     */
    public final BObject decodeFromString(String s)
        throws IOException
    {
        if (s == null)
            return NULL;
        
        if (s.equals(""))
            return NULL;
        
        int idx = s.indexOf('|');        
            
        if (idx == -1)
            return make(s);
        
        return make(s.substring(0, idx), s.substring(idx + 1));
    }
        
    /**
     * Checks the argument, not this instance; a null or empty address passes unchecked. Failures
     * from setting the address, setting the name or validate are each rethrown as
     * CannotValidateException with the original message and cause.
     */
    public final void validate(BObject object, Context cx)
        throws CannotValidateException
    {
        BEmailAddress a = (BEmailAddress)object;
        
        if (a.getAddress() == null || a.getAddress().length() == 0)
            return;
                
        InternetAddress ia = new InternetAddress();

        try { ia.setAddress(a.getAddress()); }
        catch(Exception e) {
            throw new CannotValidateException(e.getMessage(), e);
        }
        
        try { ia.setPersonal(a.getPersonal()); }
        catch(Exception e) {
            throw new CannotValidateException(e.getMessage(), e);
        }

        try { ia.validate(); }
        catch(Exception e) {
            throw new CannotValidateException(e.getMessage(), e);
        }
    }

    public final Type getType() { return TYPE; }

    /**
     * Prints equals for every pair of samples, then NULL's encoding and the decoding of several
     * edge-case strings, as a console demonstration of the rules above.
     */
    public static final void main(String[] argv)
        throws Exception
    {
        BEmailAddress[] a =
            new BEmailAddress[] {
                make("a@b", "cdefg"),
                make("a@b", "cdefg"),
                make("a@b"),
                make("e@f"),
                make("e@f"),
                make(null, null),
                make(null),
                make(""),
            };
                
        for (int i = 0; i<a.length; ++i)
            for (int j = (i+1); j < a.length; ++j)
                System.out.println(a[i] + ", " + a[j] + ", " + a[i].equals(a[j]));
        
        System.out.println("---------------------------------------------");

        System.out.println(NULL.encodeToString());
        
        System.out.println(NULL.decodeFromString(""));
        System.out.println(NULL.decodeFromString("z@y|aaa"));
        System.out.println(NULL.decodeFromString("z@y"));
        System.out.println(NULL.decodeFromString("z@y|"));
        System.out.println(NULL.decodeFromString("|aaa"));
        System.out.println(NULL.decodeFromString("|"));
        System.out.println(NULL.decodeFromString(null));
    }
    
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
        
    private String address;
    private String personal;
    
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

    private BEmailAddress(String address, String personal)
    {
        // '|' splits address from name in this type's string form and ';' splits entries in
        // BEmailAddressList's form, so either character inside a field would make the encoding
        // impossible to parse back.
        if (address != null && (address.indexOf('|') != -1 || address.indexOf(';') != -1))
            throw new LocalizableRuntimeException("email", "illegalAddress", new Object[] { address });
        
        if (personal != null && (personal.indexOf('|') != -1 || personal.indexOf(';') != -1))
            throw new LocalizableRuntimeException("email", "illegalPersonalName", new Object[] { personal });

        this.address = address == null ? null : address.trim();
        this.personal = personal;
    }
}
