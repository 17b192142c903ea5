// Stand-in for the host runtime: a struct that holds an ordered list of dynamic children.
package javax.baja.sys;

public abstract class BVector
  extends BStruct
{
}
