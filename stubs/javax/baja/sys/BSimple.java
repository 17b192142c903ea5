// Stand-in for the host runtime: an immutable value with a string form.
package javax.baja.sys;

import java.io.IOException;

public abstract class BSimple
  extends BValue
{
  public abstract String encodeToString()
    throws IOException;

  public abstract BObject decodeFromString(String s)
    throws IOException;

  public String toString(Context cx)
  {
    return toString();
  }

  public String toString()
  {
    try
    {
      return encodeToString();
    }
    catch (IOException e)
    {
      throw new BajaRuntimeException(e.getMessage(), e);
    }
  }
}
