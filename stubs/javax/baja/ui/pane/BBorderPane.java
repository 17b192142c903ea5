// Stand-in for the host runtime: a pane around one widget, kept as its content slot.
package javax.baja.ui.pane;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBorderPane
  extends BComponent
{
  public static final Property content = newProperty(0, (BValue)null, null);
  public static final Type TYPE = Sys.loadType(BBorderPane.class);
  public Type getType() { return TYPE; }

  public BBorderPane(BComponent widget)
  {
    set(content, widget, null);
  }
}
