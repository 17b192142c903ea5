// Stand-in for the host runtime: a file path; a leading ^ means the station home.
package javax.baja.file;

import java.io.File;

import javax.baja.sys.Sys;

public final class FilePath
{
  public FilePath(String body) { this.body = body; }

  public String toString() { return body; }

  /**
   * The local file this path names.
   */
  public File toFile()
  {
    return body.startsWith("^") ? new File(Sys.getStationHome(), body.substring(1)) : new File(body);
  }

  private final String body;
}
