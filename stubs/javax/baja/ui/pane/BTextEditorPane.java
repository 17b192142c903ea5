// Stand-in for the host runtime: a scrolling pane around a text editor, kept as its editor slot; it
// draws nothing, so its size is not kept.
package javax.baja.ui.pane;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.text.BTextEditor;

public class BTextEditorPane
  extends BComponent
{
  public static final Property editor = newProperty(0, (BValue)null, null);
  public static final Type TYPE = Sys.loadType(BTextEditorPane.class);
  public Type getType() { return TYPE; }

  public BTextEditorPane(BTextEditor textEditor, int rows, int columns)
  {
    set(editor, textEditor, null);
  }
}
