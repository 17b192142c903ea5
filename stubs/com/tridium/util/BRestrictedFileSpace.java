// Stand-in for the host runtime: the file space that reaches only files inside the station home.
package com.tridium.util;

import java.io.File;
import java.io.IOException;

import javax.baja.file.BIFile;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.FilePath;
import javax.baja.sys.Sys;

public final class BRestrictedFileSpace
{
  public static final BRestrictedFileSpace INSTANCE = new BRestrictedFileSpace();

  /**
   * The file, when it exists inside the station home; else null.
   */
  public BIFile findFile(FilePath path)
    throws IOException
  {
    File f = path.toFile().getCanonicalFile();
    String home = Sys.getStationHome().getCanonicalPath() + File.separator;
    return f.isFile() && f.getPath().startsWith(home) ? new BLocalFileStore(f) : null;
  }
}
