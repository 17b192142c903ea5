// Stand-in for the host runtime: invokes an action on a component at a given time.
package javax.baja.sys;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class Clock
{
  public static Ticket schedule(final BComponent c, BAbsTime time, final Action action, final BValue arg)
  {
    Ticket t = new Ticket()
    {
      public void run() { c.invoke(action, arg, null); }
    };
    timer.schedule(t, new Date(time.getMillis()));
    return t;
  }

  public abstract static class Ticket
    extends TimerTask
  {
  }

  private static final Timer timer = new Timer("Clock", true);
}
