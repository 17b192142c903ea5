// Stand-in for the host runtime: one web request on an edited value: the value, the page writer,
// whether the user may write, and the posted form, whose names are scoped by the op's path.
package javax.baja.hx;

import java.util.Map;

import javax.baja.io.HtmlWriter;
import javax.baja.sys.BObject;

public class HxOp
{
  public HxOp(String path, BObject value, boolean canWrite, HtmlWriter writer, Map<String, String> form)
  {
    this.path = path;
    this.value = value;
    this.canWrite = canWrite;
    this.writer = writer;
    this.form = form;
  }

  public BObject get() { return value; }

  public HtmlWriter getHtmlWriter() { return writer; }

  public boolean canWrite() { return canWrite; }

  /**
   * The form name of the field: the op's path, a dot, the field.
   */
  public String scope(String name) { return path + "." + name; }

  /**
   * The posted value of the field scope(name), or null when none was posted.
   */
  public String getFormValue(String name) { return form.get(scope(name)); }

  private final String path;
  private final BObject value;
  private final boolean canWrite;
  private final HtmlWriter writer;
  private final Map<String, String> form;
}
