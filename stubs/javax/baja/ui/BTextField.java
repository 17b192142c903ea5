// Stand-in for the host runtime: a one-line text widget; it draws nothing, so its width is not kept.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.text.BTextEditor;

public class BTextField
  extends BTextEditor
{
  public static final Type TYPE = Sys.loadType(BTextField.class);
  public Type getType() { return TYPE; }

  public BTextField(String text, int columns, boolean editable)
  {
    setText(text);
    setEditable(editable);
  }
}
