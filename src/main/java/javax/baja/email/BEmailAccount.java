/*
 * Base for an email server account that polls on its own thread. It stores connection settings,
 * poll rate and status, and subclasses supply poll. Status is derived from the enabled flag and
 * the parent email service; when updateStatus moves the account between operational and not
 * operational, it starts or stops a single Poller thread. The Poller sleeps for the poll rate and
 * then calls doPoll, which runs poll and records the outcome in the down bit and the last-poll
 * properties. started fetches the platform handler and performs the first status update, and
 * changed keeps the SSL and STARTTLS flags from both being on.
 */
package javax.baja.email;

import com.tridium.email.MailPlatformHandler;

import javax.baja.security.BPassword;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BEmailAccount
    extends BComponent
    implements BIStatus
{


/////////////////////////////////////////////////////////////
// Properties
/////////////////////////////////////////////////////////////

  /**
   * Host name or IP address of server to connect to.
   */
  public String getHostname() { return getString(hostname); }
  public void setHostname(String v) { setString(hostname, v, null); }
  public static final Property hostname = newProperty(0, new String(), null);

  /**
   * Specific port number to connect to on host.
   */
  public int getPort() { return getInt(port); }
  public void setPort(int v) { setInt(port, v, null); }
  /**
   * Defaults to -1, which is also the facet's minimum.
   */
  public static final Property port = newProperty(0, -1, BFacets.make(BFacets.MIN, BInteger.make(-1)));

  /**
   * Name of user's account.
   */
  public String getAccount() { return getString(account); }
  public void setAccount(String v) { setString(account, v, null); }
  public static final Property account = newProperty(0, new String(), null);

  /**
   * Account's password as seen by the server.
   */
  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);

  /**
   * How often to poll.
   */
  public BRelTime getPollrate() { return (BRelTime)get(pollrate); }
  public void setPollrate(BRelTime v) { set(pollrate, v, null); }
  /**
   * Defaults to 60 seconds with a 1 second minimum facet, and the poller separately enforces at
   * least 1000 ms.
   */
  public static final Property pollrate = newProperty(0, BRelTime.makeSeconds(60), BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1)));

  /**
   * Enable/disable this account.
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public static final Property enabled = newProperty(0, true, null);

  /**
   * Account's status:
   * <ul>
   * <li>disabled: if account or service is disabled</li>
   * <li>fault: if service is in fault</li>
   * <li>down: if the last poll failed</li>
   * </ul>
   */
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  /**
   * Written by updateStatus and doPoll. Any status with neither the disabled nor the fault bit
   * counts as operational.
   */
  public static final Property status = newProperty(3, BStatus.ok, null);

  /**
   * Timestamp of last successful poll.
   */
  public BAbsTime getLastPollSuccess() { return (BAbsTime)get(lastPollSuccess); }
  public void setLastPollSuccess(BAbsTime v) { set(lastPollSuccess, v, null); }
  public static final Property lastPollSuccess = newProperty(1, BAbsTime.DEFAULT, null);

  /**
   * Timestamp of last failed poll.
   */
  public BAbsTime getLastPollFailure() { return (BAbsTime)get(lastPollFailure); }
  public void setLastPollFailure(BAbsTime v) { set(lastPollFailure, v, null); }
  public static final Property lastPollFailure = newProperty(1, BAbsTime.DEFAULT, null);

  /**
   * Cause of last failed poll attempt.
   */
  public String getLastPollFailureCause() { return getString(lastPollFailureCause); }
  public void setLastPollFailureCause(String v) { setString(lastPollFailureCause, v, null); }
  public static final Property lastPollFailureCause = newProperty(1, "", null);

  /**
   * Enable/disable debug output.
   */
  public boolean getDebug() { return getBoolean(debug); }
  public void setDebug(boolean v) { setBoolean(debug, v, null); }
  public static final Property debug = newProperty(0, false, null);

  /**
   * Enable/disable use of SSL during the TCP/IP connection to the server.
   */
  public boolean getUseSsl() { return getBoolean(useSsl); }
  public void setUseSsl(boolean v) { setBoolean(useSsl, v, null); }
  public static final Property useSsl = newProperty(0, false, null);

  /**
   * Enable/disable use of START TLS to request SSL usage during the TCP/IP connection 
   * to the server.
   */
  public boolean getUseStartTls() { return getBoolean(useStartTls); }
  public void setUseStartTls(boolean v) { setBoolean(useStartTls, v, null); }
  public static final Property useStartTls = newProperty(0, false, null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE;
  static {
    Class c = BEmailAccount.classCache;
    if(c==null) { c = loadClass("[Ljavax.baja.email.BEmailAccount;", false); classCache = c; }
    TYPE = Sys.loadType(c);
  }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public BEmailAccount() { initialize(); }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  protected BEmailService getService()
  {
    // Only a direct BEmailService parent counts. Any other parent, or no parent, gives null.
    BComplex parentComponent = getParent();
    if (parentComponent == null)
      return null;

    if (parentComponent instanceof BEmailService)
      return (BEmailService)parentComponent;

    return null;
  }

  /**
   * Subclasses implement poll, which the poller calls periodically.
   */
  public abstract void poll()
          throws java.lang.Exception;

  protected void addSslProvider() throws Exception
  {
    // Relies on mailPlatformHandler, which is set in started.
    mailPlatformHandler.checkSslSupport();
  }
  
  /**
   * Is this account neither disabled nor in fault.
   */
  public boolean isOperational()
  {
    BStatus status = getStatus();
    // The down bit alone does not make the account non-operational, so failed polls do not stop
    // polling.
    return !status.isDisabled() && !status.isFault();
  }

  /**
   * Check the parent status and this instance's enabled property.
   */
  public void updateStatus()
  {
    // The disabled bit comes from this account's enabled flag and the service's state; the fault
    // bit comes only from the service. An account outside an email service is disabled.
    BEmailService emailService = getService();
    // Captured before the status changes so that a transition can be detected below.
    boolean wasOperational = isOperational();
    int stat = getStatus().getBits();
    // The bits are rebuilt from zero, so any other bit such as down is absent from the result. A
    // status that carries such a bit compares unequal and gets rewritten without it.
    int statBits = 0;
    // Example: an enabled account under a running, unfaulted service gives 0 (ok). Disabling the
    // account gives DISABLED alone, and a faulted service adds FAULT.
    if (getEnabled() && emailService != null && !emailService.isDisabled())
      statBits = statBits & ~BStatus.DISABLED;
    else
      statBits = statBits | BStatus.DISABLED;
    if (emailService != null && emailService.isFault())
      statBits = statBits | BStatus.FAULT;
    else
      statBits = statBits & ~BStatus.FAULT;
    // Returns early when nothing changed, so repeated calls make no property writes and no polling
    // changes.
    if (stat == statBits)
      return;
    
    setStatus(BStatus.make(statBits));
    boolean isOperational = isOperational();
    // Polling starts or stops only when the operational state flips, not on every status write.
    if (wasOperational != isOperational)
    {
      if (isOperational)
      {
        enabled();
      }
      else
      {
        disabled();
      }
    }
  }
  
  protected void enabled()
  {
    beginPolling();
  }

  protected void disabled()
  {
    endPolling();
   }
  
  void beginPolling()
  {
    BEmailService emailService = getService();
    // A fatally faulted service makes this method throw instead of starting a poller.
    if (emailService.isFatalFault())
      throw new IllegalStateException();

    // At most one poller thread exists, so a second call while one is running does nothing.
    if (poller == null)
    {
      poller = new Poller();
      poller.start();
    }
  }

  void endPolling()
  {
    if (poller != null)
    {
      // kill interrupts the thread, which ends its sleep and its loop.
      poller.kill();
      poller = null;
    }
  }
  
  public void started() throws Exception
  {
    super.started();
    // The handler is fetched before updateStatus, so it is in place by the time polling can start.
    mailPlatformHandler = MailPlatformHandler.getInstance();
    updateStatus();
  }

  /**
   * Marker context for the flag writes made in changed. A change that arrives with this context is
   * not acted on again, which stops the SSL and STARTTLS writes from triggering each other.
   */
  private static Context doNotChange = new BasicContext();
  
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    // Changes that arrive before the component is running are ignored.
    if (!isRunning()) return;

    if (property == enabled)
    {
      updateStatus();
    }

    if (context != doNotChange)
    {
      // Turning one secure option on turns the other off. For example, setting useSsl true writes
      // useStartTls false with doNotChange, and the resulting changed call for useStartTls skips
      // this block. Turning an option off leaves the other one unchanged.
      if (property == useSsl)
      {
        if (getUseSsl())
        {
          set(useStartTls, BBoolean.FALSE, doNotChange);
        }
      }
      else if (property == useStartTls)
      {
        if (getUseStartTls())
        {
          set(useSsl, BBoolean.FALSE, doNotChange);
        }
      }
    }
  }
  
  private class Poller
    extends Thread
  {
    private Poller()
    {
      super("EmailAccountPoller");
      // The thread's context class loader is the loader of the Poller class.
      setContextClassLoader(getClass().getClassLoader());
    }

    private void kill()
    {
      // alive is cleared before the interrupt, so the loop also stops when the interrupt lands
      // during poll instead of during sleep.
      alive = false;
      this.interrupt();
    }

    public void run()
    {
      alive = true;

      while (alive)
      {
        // Re-read on each cycle, so a new poll rate applies from the next sleep. For example, 60 s
        // gives 60000 ms, and 200 ms is raised to 1000 ms.
        long pollRate = Math.max(getPollrate().getMillis(), 1000);
        try
        {
          // The sleep comes first, so the first poll happens one period after the thread starts.
          sleep(pollRate);
        }
        catch (java.lang.InterruptedException ex)
        {
          // An interrupt during sleep is treated as a request to stop.
          alive = false;
          return;
        }
        doPoll();
      }
    }
    private boolean alive;
  }
  private Poller poller;
  
  private final void doPoll()
  {
    try
    {
      // Any Throwable from poll, not only an Exception, counts as a failed poll.
      poll();
      setLastPollSuccess(BAbsTime.now());
      // Success clears only the down bit and keeps the other status bits.
      setStatus(BStatus.make(getStatus(), BStatus.DOWN, false));
    }
    catch (java.lang.Throwable ex) 
    {
      setLastPollFailure(BAbsTime.now());
      setLastPollFailureCause(ex.toString());
      // Failure sets the down bit and records the time and cause. The loop keeps running and tries
      // again on the next period.
      setStatus(BStatus.make(getStatus(), BStatus.DOWN, true));
      ex.printStackTrace();
      // Logging to the service log happens only while the account sits under an email service.
      if (getService() != null)
        BEmailService.log.error("BEmailAccount could not poll: ", ex);
    }
  }

  /**
   * Called from the constructor, so both fields start out null. The poller is created in
   * beginPolling and the handler is fetched in started.
   */
  private final void initialize()
  { this.poller = null;
    this.mailPlatformHandler = null;
  }
  
  protected MailPlatformHandler mailPlatformHandler;
  
  /**
   * Resolves the class from an array descriptor. With flag false it returns the element type, and
   * a missing class becomes NoClassDefFoundError.
   */
  static Class loadClass(String s, boolean flag)
  {
    try
    {
      Class c = Class.forName(s);
      if(!flag) c = c.getComponentType();
      return c;
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  static Class classCache;

  /**
   * Holds one account reference, fixed when the holder is constructed.
   */
  static final class AccountHolder
  {
    final BEmailAccount account;

    AccountHolder(BEmailAccount account)
    {
      this.account = account;
    }
  }

}
