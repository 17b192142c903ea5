// Stand-in for the host runtime: a pane with widgets at its edges, kept as its top and center
// slots.
package javax.baja.ui.pane;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEdgePane
  extends BComponent
{
  public static final Property top = newProperty(0, (BValue)null, null);
  public static final Property center = newProperty(0, (BValue)null, null);
  public static final Type TYPE = Sys.loadType(BEdgePane.class);
  public Type getType() { return TYPE; }

  public void setTop(BComponent widget) { set(top, widget, null); }

  public void setCenter(BComponent widget) { set(center, widget, null); }
}
