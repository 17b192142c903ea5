// Stand-in for the host runtime: a file of the station's file space.
package javax.baja.file;

import java.io.IOException;

import javax.baja.security.BPermissions;
import javax.baja.sys.Context;

public interface BIFile
{
  BLocalFileStore getStore();
  String getMimeType();
  byte[] read() throws IOException;
  BPermissions getPermissions(Context cx);
}
