// Stand-in for the host runtime: a licensed feature. The licence stand-in grants none.
package javax.baja.license;

public final class Feature
{
  private Feature() { }
}
