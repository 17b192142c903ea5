// Stand-in for the host runtime: a factory of client sockets.
package javax.baja.io.net;

public interface IClientSocketFactory
{
}
