// Stand-in for the host's licence server: it always refuses. No key, file, setting, date or class
// grants a feature.
package javax.baja.license;

import javax.baja.sys.BajaRuntimeException;

public final class LicenseManager
{
  public static final LicenseManager INSTANCE = new LicenseManager();

  public Feature getFeature(String vendor, String feature)
  {
    throw new BajaRuntimeException("Feature not licensed: " + vendor + ":" + feature);
  }

  private LicenseManager() { }
}
