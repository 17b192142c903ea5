// Stand-in for the host runtime: a pane holding its children in the order they are added. It draws
// nothing, so its layout settings are taken and not kept.
package javax.baja.ui.pane;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BGridPane.class);
  public Type getType() { return TYPE; }

  public BGridPane(int columns) { }

  public void setHalign(BHalign halign) { }

  public void setColumnAlign(BHalign columnAlign) { }

  public void setRowAlign(BValign rowAlign) { }

  public void setStretchColumn(int stretchColumn) { }

  public void setColorRows(boolean colorRows) { }
}
