// Stand-in for the host runtime: a slot that runs the method do<Name>.
package javax.baja.sys;

public final class Action
  extends Slot
{
}
