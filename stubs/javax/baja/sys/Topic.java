// Stand-in for the host runtime: a slot whose events go out along links.
package javax.baja.sys;

public final class Topic
  extends Slot
{
}
