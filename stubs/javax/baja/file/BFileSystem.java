// Stand-in for the host runtime: the local file system.
package javax.baja.file;

import java.io.File;
import java.io.IOException;

public class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  /**
   * Makes the folder and any missing parents.
   */
  public BIFile makeDir(FilePath path)
    throws IOException
  {
    File dir = path.toFile();
    if (!dir.isDirectory() && !dir.mkdirs())
      throw new IOException("Cannot make directory " + dir);
    return new BLocalFileStore(dir);
  }
}
