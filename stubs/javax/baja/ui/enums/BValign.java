// Stand-in for the host runtime: a widget's vertical alignment.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BValign
  extends BFrozenEnum
{
  public static final BValign center = new BValign(0);
  public static final Type TYPE = Sys.loadType(BValign.class);
  public Type getType() { return TYPE; }

  private BValign(int ordinal) { super(ordinal); }
}
