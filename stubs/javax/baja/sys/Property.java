// Stand-in for the host runtime: a slot that holds a value.
package javax.baja.sys;

public final class Property
  extends Slot
{
  Property(String name, BValue defaultValue)
  {
    this.name = name;
    this.defaultValue = defaultValue;
  }

  public Type getType() { return defaultValue.getType(); }

  final BValue defaultValue;
}
