// Stand-in for the host runtime: a named log. Errors go to stderr; trace lines only when the
// system property log.<name>=trace is set.
package javax.baja.log;

public final class Log
{
  public static Log getLog(String name) { return new Log(name); }

  public boolean isTraceOn() { return "trace".equals(System.getProperty("log." + name)); }

  public void trace(String msg)
  {
    if (isTraceOn()) System.err.println("TRACE [" + name + "] " + msg);
  }

  public void error(String msg) { error(msg, null); }

  public void error(String msg, Throwable t)
  {
    System.err.println("ERROR [" + name + "] " + msg + (t == null ? "" : ": " + t));
  }

  private Log(String name) { this.name = name; }
  private final String name;
}
