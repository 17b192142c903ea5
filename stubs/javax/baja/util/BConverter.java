// Stand-in for the host runtime: converts a value of one type into another.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;

public abstract class BConverter
  extends BStruct
{
  public abstract BObject convert(BObject from, BObject to, Context cx);
}
