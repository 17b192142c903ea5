// Stand-in for the host runtime: a pane laying out its children (added in order) in a grid of
// columns; it draws nothing and keeps its layout settings.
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

  public BGridPane(int columns) { this.columns = columns; }

  public void setHalign(BHalign halign) { this.halign = halign; }

  public void setColumnAlign(BHalign columnAlign) { this.columnAlign = columnAlign; }

  public void setRowAlign(BValign rowAlign) { this.rowAlign = rowAlign; }

  public void setStretchColumn(int stretchColumn) { this.stretchColumn = stretchColumn; }

  public void setColorRows(boolean colorRows) { this.colorRows = colorRows; }

  private final int columns;
  private BHalign halign;
  private BHalign columnAlign;
  private BValign rowAlign;
  private int stretchColumn;
  private boolean colorRows;
}
