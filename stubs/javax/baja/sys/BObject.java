// Stand-in for the host runtime: the root of every typed object.
package javax.baja.sys;

public abstract class BObject
{
  public abstract Type getType();

  public String toString(Context cx)
  {
    return getClass().getSimpleName();
  }

  public String toString()
  {
    return toString(null);
  }
}
