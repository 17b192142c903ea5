// Stand-in for the host runtime: a component the station registers by its service types, with
// enabled, status and fault cause.
package javax.baja.sys;

import javax.baja.license.Feature;
import javax.baja.status.BStatus;

public abstract class BAbstractService
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property faultCause = newProperty(0, "", null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public BStatus getStatus() { return (BStatus)get(status); }
  public String getFaultCause() { return getString(faultCause); }

  public boolean isDisabled() { return !getEnabled(); }
  public boolean isFault() { return getStatus().isFault(); }
  public boolean isFatalFault() { return fatalFault; }

  public abstract Type[] getServiceTypes();
  public abstract Feature getLicenseFeature();

  public void serviceStarted() throws Exception { }
  public void serviceStopped() throws Exception { }
  public void enabled() { }
  public void disabled() { }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled && isRunning())
    {
      if (getEnabled()) enabled();
      else disabled();
    }
  }

  void fatalFault(String cause)
  {
    fatalFault = true;
    set(status, BStatus.make(getStatus(), BStatus.FAULT, true), null);
    set(faultCause, BString.make(cause), null);
  }

  private volatile boolean fatalFault;
}
