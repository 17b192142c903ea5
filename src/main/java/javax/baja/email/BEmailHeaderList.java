/*
 * Keeps email headers as children of a vector and looks them up by name, ignoring case. Each
 * lookup and removal scans the BEmailHeader children in order, and setHeader replaces by removing
 * every match before adding one new header.
 */
package javax.baja.email;

import javax.baja.nre.util.Array;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A vector of typed JavaMail headers.
 *
 */
/*<faces:tag name = "emailHeaderList">*/
public class BEmailHeaderList extends BVector
{
    public BEmailHeaderList() {}

    /*<faces:code>*/

    public static final Type TYPE = Sys.loadType(BEmailHeaderList.class);

    public Type getType() { return TYPE; }
    
    // convenience methods for this class
    
    public void addHeader(String name, String value) {
        this.add(null, BEmailHeader.make(name, value));
    }

    /**
     * Afterwards exactly one header with the name remains; setting "Subject" first drops existing
     * "subject" and "SUBJECT" entries.
     */
    public void setHeader(String name, String value) {
        this.removeHeader(name);
        this.addHeader(name, value);
    }
    
    public BEmailHeader[] getHeader(String name) {
        Array ret = new Array(BEmailHeader.class);
        BEmailHeader[] list = (BEmailHeader[])this.getChildren(BEmailHeader.class);
        for(int i=0; i<list.length; i++) {
            if(list[i].getHeaderName().equalsIgnoreCase(name)) {
                ret.add(list[i]);
            }    
        }
        return (BEmailHeader[])ret.trim();
    }

    public BEmailHeader[] getHeaders() {
        return (BEmailHeader[])this.getChildren(BEmailHeader.class);
    }

    /**
     * Removes every case-insensitive match, not just the first; a null name matches nothing
     * because equalsIgnoreCase(null) is false.
     */
    public void removeHeader(String name) {
        BEmailHeader[] list = (BEmailHeader[])this.getChildren(BEmailHeader.class);
        for(int i=0; i<list.length; i++) {
            if(list[i].getHeaderName().equalsIgnoreCase(name)) {
                this.remove(list[i]);
            }    
        }
    }

    /*</faces:code>*/

}
