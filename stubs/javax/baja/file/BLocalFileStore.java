// Stand-in for the host runtime: a file on the local disk, which is also its own store.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.baja.security.BPermissions;
import javax.baja.sys.Context;

public final class BLocalFileStore
  implements BIFile
{
  public BLocalFileStore(File file) { this.file = file; }

  public File getLocalFile() { return file; }

  public BLocalFileStore getStore() { return this; }

  /**
   * From the file's extension; application/octet-stream when it is not known.
   */
  public String getMimeType()
  {
    String t = URLConnection.guessContentTypeFromName(file.getName());
    return t == null ? "application/octet-stream" : t;
  }

  public byte[] read() throws IOException { return Files.readAllBytes(file.toPath()); }

  /**
   * A null context is the station's own call and has every right; otherwise the context user's.
   */
  public BPermissions getPermissions(Context cx)
  {
    if (cx == null) return BPermissions.all;
    return cx.getUser() == null ? BPermissions.none : cx.getUser().getPermissionsFor(null);
  }

  private final File file;
}
