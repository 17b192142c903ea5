/*
 * Holds the attachment parts of an email as children of a vector. The addAttachment action is
 * handled by doAddAttachment, which resolves a file ord, reads the whole file and adds its bytes
 * and MIME type as a blob part named after the file.
 */
package javax.baja.email;

import com.tridium.util.BRestrictedFileSpace;

import java.io.File;

import javax.baja.file.BIFile;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Action;
import javax.baja.sys.BBlob;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Contains the email parts for an Email.
 *
 */
/*<faces:tag name = "emailPartList">*/
public class BEmailPartList extends BVector
{
    /*<faces:prop name = "addAttachment">*/
    
    // addAttachment
    public static final Action addAttachment = newAction(0, BOrd.NULL, null);

    public void addAttachment(BOrd attachment) { invoke(addAttachment, attachment, null); }

    /*</faces:prop>*/
    
    /*<faces:code>*/

    public static final Type TYPE = Sys.loadType(BEmailPartList.class);

    public Type getType() { return TYPE; }
    
    public BEmailPart[] getParts() {
        return (BEmailPart[])this.getChildren(BEmailPart.class);
    }

    /**
     * Only the first query of the ord is used and must be a FilePath. The lookup goes through the
     * restricted file space and needs operator read permission for the caller's context; a missing
     * file or denied permission throws UnresolvedException with the path, while a file found there
     * but absent on local disk is skipped without error.
     */
    public void doAddAttachment(BOrd attachment, Context cx) throws Exception {
        BRestrictedFileSpace fs = BRestrictedFileSpace.INSTANCE;
        FilePath path = (FilePath)attachment.parse()[0];
        BIFile bFile = fs.findFile(path);
        if( bFile != null && bFile.getPermissions(cx).hasOperatorRead() ) {
            File file = ((BLocalFileStore)bFile.getStore()).getLocalFile();
            if(file.exists()) {
                String fileName = file.getName();
                String mimeType = bFile.getMimeType();
                byte[] data = bFile.read();
                BBlobPart part = new BBlobPart(fileName, BBlob.make(data));
                part.setMimeType(mimeType);
                this.add(SlotPath.escape(fileName), part);
            }
        } else {
            throw new UnresolvedException(String.valueOf(path));
        }
    }

    /*</faces:code>*/

}
