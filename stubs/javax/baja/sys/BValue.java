// Stand-in for the host runtime: a value that a slot can hold.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
}
