// Stand-in for the host runtime: a label widget; it draws nothing and keeps its text.
package javax.baja.ui;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;

public class BLabel
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BLabel.class);
  public Type getType() { return TYPE; }

  /**
   * halign is dropped here, unlike the platform's label, which keeps it.
   */
  public BLabel(String text, BHalign halign)
  {
    this.text = text;
  }

  public String getText() { return text; }

  private final String text;
}
