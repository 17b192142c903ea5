// Stand-in for the host's certificate manager. It is active when the system property
// certManager.active is true; its client sockets come from the JVM's default TLS context, so a run
// points javax.net.ssl.trustStore at a store that trusts its server.
package javax.baja.security.crypto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.baja.io.net.IClientSocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class CertManagerFactory
{
  public static boolean isCertManagerActive() { return Boolean.getBoolean("certManager.active"); }

  public static CertManagerFactory getInstanceEx() { return INSTANCE; }

  public IClientSocketFactory getClientSocketFactory(String tls)
    throws Exception
  {
    return new ClientSocketFactory(SSLContext.getDefault().getSocketFactory());
  }

  /**
   * JavaMail takes it as its ssl.socketFactory, so it is an SSLSocketFactory too.
   */
  static final class ClientSocketFactory
    extends SSLSocketFactory
    implements IClientSocketFactory
  {
    ClientSocketFactory(SSLSocketFactory f) { this.f = f; }

    public String[] getDefaultCipherSuites() { return f.getDefaultCipherSuites(); }
    public String[] getSupportedCipherSuites() { return f.getSupportedCipherSuites(); }
    public Socket createSocket() throws IOException { return f.createSocket(); }
    public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException { return f.createSocket(s, host, port, close); }
    public Socket createSocket(String host, int port) throws IOException { return f.createSocket(host, port); }
    public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return f.createSocket(host, port, local, localPort); }
    public Socket createSocket(InetAddress host, int port) throws IOException { return f.createSocket(host, port); }
    public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { return f.createSocket(host, port, local, localPort); }

    private final SSLSocketFactory f;
  }

  private static final CertManagerFactory INSTANCE = new CertManagerFactory();
}
