// Stand-in for the host runtime: a text widget; it draws nothing, keeps its text and editable flag,
// and fires textModified when its text changes.
package javax.baja.ui.text;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

public class BTextEditor
  extends BComponent
{
  public static final Topic textModified = newTopic(0, null);
  public static final Type TYPE = Sys.loadType(BTextEditor.class);
  public Type getType() { return TYPE; }

  public String getText() { return text; }

  public void setText(String text)
  {
    if (text.equals(this.text)) return;
    this.text = text;
    fire(textModified, null, null);
  }

  public boolean isEditable() { return editable; }

  public void setEditable(boolean editable) { this.editable = editable; }

  private String text = "";
  private boolean editable = true;
}
