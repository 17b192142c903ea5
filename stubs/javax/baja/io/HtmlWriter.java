// Stand-in for the host runtime: writes HTML text to a writer, escaping values.
package javax.baja.io;

import java.io.PrintWriter;
import java.io.Writer;

public class HtmlWriter
  extends PrintWriter
{
  public HtmlWriter(Writer out) { super(out); }

  public HtmlWriter w(String s)
  {
    print(s);
    return this;
  }

  /**
   * Writes name='value' and a space, the value escaped.
   */
  public HtmlWriter attr(String name, String value)
  {
    return w(name).w("='").safe(value).w("' ");
  }

  /**
   * Writes the text with the characters that HTML reserves as entities.
   */
  public HtmlWriter safe(String s)
  {
    return w(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
      .replace("\"", "&quot;").replace("'", "&#39;"));
  }
}
