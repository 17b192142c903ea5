/*
 * Holds one mail header as a struct with two string properties, headerName and value, both
 * defaulting to empty. make builds a header by setting both properties on a fresh instance, and
 * BEmailHeaderList stores headers of this type as its children.
 */
package javax.baja.email;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A typed JavaMail header.
 *
 */
/*<faces:tag name = "emailHeader">*/
public class BEmailHeader extends BStruct
{
  
    public BEmailHeader() {}
    public static BEmailHeader make(String name, String value) {
        BEmailHeader header = new BEmailHeader();
        header.setHeaderName(name);
        header.setValue(value);
        return header;
    }
    

    /*<faces:prop name = "headerName">*/
    
    // headerName
    public static final Property headerName = newProperty(0, "", null);

    public String getHeaderName() { return getString(headerName); }
    public void setHeaderName(String v) { setString(headerName, v, null); }

    /*</faces:prop>*/
    
    /*<faces:prop name = "value">*/

    // value
    public static final Property value = newProperty(0, "", null);

    public String getValue() { return getString(value); }
    public void setValue(String v) { setString(value, v, null); }

    /*</faces:prop>*/
    

    /*<faces:code>*/

    public static final Type TYPE = Sys.loadType(BEmailHeader.class);
    /**
     * Shared instance left at the defaults, with an empty name and value.
     */
    public static final BEmailHeader NULL = new BEmailHeader();
    public Type getType() { return TYPE; }
    
    /*</faces:code>*/

}
