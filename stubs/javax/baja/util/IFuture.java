// Stand-in for the host runtime: the result of an action that runs later.
package javax.baja.util;

public interface IFuture
{
}
