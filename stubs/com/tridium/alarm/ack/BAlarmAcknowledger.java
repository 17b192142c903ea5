// Stand-in for the host runtime: a component that acknowledges alarms on behalf of users, with
// status, a count of messages received today, the last failure's cause, and its own worker that
// runs posted invocations one at a time in order.
package com.tridium.alarm.ack;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.util.BUuid;
import javax.baja.util.Invocation;

public abstract class BAlarmAcknowledger
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property totalMessagesReceivedToday = newProperty(0, 0, null);
  public static final Property lastFailureCause = newProperty(0, "", null);

  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public BStatus getStatus() { return (BStatus)get(status); }
  public int getTotalMessagesReceivedToday() { return getInt(totalMessagesReceivedToday); }
  public String getLastFailureCause() { return getString(lastFailureCause); }

  /**
   * The status is disabled while the acknowledger is not enabled.
   */
  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled)
      set(status, BStatus.make(getStatus(), BStatus.DISABLED, !getBoolean(enabled)), null);
  }

  protected void incTotalMessagesReceivedToday()
  {
    setInt(totalMessagesReceivedToday, getTotalMessagesReceivedToday() + 1, null);
  }

  /**
   * Records why a message could not acknowledge an alarm.
   */
  protected void doFail(String cause)
  {
    setString(lastFailureCause, cause, null);
  }

  /**
   * Marks the alarm record acknowledged by that user.
   */
  protected void ackAlarm(BUuid uuid, String user)
  {
    try
    {
      BAlarmRecord record = ((BAlarmService)Sys.getService(BAlarmService.TYPE)).getAlarmDb().getRecord(uuid);
      record.setAckState("acked");
      record.setUser(user);
    }
    catch (IOException e)
    {
      doFail(e.toString());
    }
  }

  /**
   * Runs the invocation later on this acknowledger's worker, after those posted before it.
   */
  public void post(Invocation invocation)
  {
    worker.execute(() ->
    {
      try
      {
        invocation.run();
      }
      catch (RuntimeException e)
      {
        log.error("Invocation failed", e);
      }
    });
  }

  protected static final Log log = Log.getLog("alarm");

  private final ThreadPoolExecutor worker = newWorker();

  private static ThreadPoolExecutor newWorker()
  {
    ThreadPoolExecutor w = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r ->
    {
      Thread t = new Thread(r, "AlarmAcknowledger");
      t.setDaemon(true);
      return t;
    });
    w.allowCoreThreadTimeOut(true);
    return w;
  }
}
