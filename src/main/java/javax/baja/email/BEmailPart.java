package javax.baja.email;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A typed JavaMail MimeBodyPart for attachments.
 *
 */
/*<faces:tag name = "emailPart">*/
public abstract class BEmailPart extends BStruct
{
    /**
     * Subclasses supply the content. The file name defaults to "" and the MIME type to
     * "text/plain" unless set.
     */
    public BEmailPart() {}
    public BEmailPart(String fileName) {
        this.setFileName(fileName);
    }

    /*<faces:prop name = "fileName">*/
    
    // fileName
    public static final Property fileName = newProperty(0, "", null);

    public String getFileName() { return getString(fileName); }
    public void setFileName(String v) { setString(fileName, v, null); }

    /*</faces:prop>*/
    
    /*<faces:prop name = "mimeType">*/

    // mimeType
    public static final Property mimeType = newProperty(0, "text/plain", null);

    public String getMimeType() { return getString(mimeType); }
    public void setMimeType(String v) { setString(mimeType, v, null); }

    /*</faces:prop>*/
    

    /*<faces:code>*/

    public static final Type TYPE = Sys.loadType(BEmailPart.class);
    public Type getType() { return TYPE; }
    
    /*</faces:code>*/

}
