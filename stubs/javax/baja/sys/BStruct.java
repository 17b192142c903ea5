// Stand-in for the host runtime: a complex value with no life cycle of its own.
package javax.baja.sys;

public abstract class BStruct
  extends BComplex
{
}
