// Stand-in for the host runtime: a named member of a type; the name comes from its static field.
package javax.baja.sys;

public abstract class Slot
{
  public String getName() { return name; }

  String name;
}
