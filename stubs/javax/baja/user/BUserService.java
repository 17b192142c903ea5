// Stand-in for the host runtime: the user service, holding the station's users as children.
package javax.baja.user;

import javax.baja.license.Feature;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BUserService.class);
  public Type getType() { return TYPE; }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  /**
   * Not licence-gated in the stand-in.
   */
  public Feature getLicenseFeature() { return null; }
}
