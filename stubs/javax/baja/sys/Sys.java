// Stand-in for the host runtime: types, the service registry, the licence manager and the station
// start.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.baja.license.LicenseManager;

public final class Sys
{
  public static synchronized Type loadType(Class<?> c)
  {
    Type t = types.computeIfAbsent(c, Type::new);
    t.slots();
    return t;
  }

  /**
   * Gives null when no service matches, unlike the host runtime, which throws
   * ServiceNotFoundException.
   */
  public static synchronized BAbstractService getService(Type t)
  {
    for (BAbstractService s : services)
      for (Type st : s.getServiceTypes())
        if (st.is(t)) return s;
    return null;
  }

  public static synchronized BAbstractService[] getServices()
  {
    return services.toArray(new BAbstractService[0]);
  }

  public static synchronized void registerService(BAbstractService s)
  {
    services.add(0, s);
  }

  public static LicenseManager getLicenseManager() { return LicenseManager.INSTANCE; }

  /**
   * The station's home folder: the system property station.home, else the working folder.
   */
  public static java.io.File getStationHome() { return new java.io.File(System.getProperty("station.home", ".")); }

  public static String getLanguage() { return Locale.getDefault().getLanguage(); }

  /**
   * The host's start of a station: registers each service in the tree and checks its licence,
   * then starts the tree. A service whose licence is refused goes into fatal fault with the cause,
   * and its serviceStarted() is not called.
   */
  public static void startStation(BComponent station)
    throws Exception
  {
    List<BAbstractService> list = new ArrayList<>();
    collect(station, list);
    List<BAbstractService> licensed = new ArrayList<>();
    for (BAbstractService s : list)
    {
      registerService(s);
      try
      {
        s.getLicenseFeature();
        licensed.add(s);
      }
      catch (Exception e)
      {
        s.fatalFault(e.getMessage());
      }
    }
    station.start();
    for (BAbstractService s : licensed)
      s.serviceStarted();
  }

  private static void collect(BComponent c, List<BAbstractService> list)
  {
    if (c instanceof BAbstractService) list.add((BAbstractService)c);
    for (BValue v : c.getChildren(BComponent.class))
      collect((BComponent)v, list);
  }

  private static final Map<Class<?>, Type> types = new HashMap<>();
  private static final List<BAbstractService> services = new ArrayList<>();
}
