// Stand-in for the host runtime: a station user with an email address and permissions.
package javax.baja.user;

import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUser
  extends BComponent
{
  public static final Property username = newProperty(0, "", null);
  public static final Property email = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property permissions = newProperty(0, BPermissions.none, null);
  public static final Type TYPE = Sys.loadType(BUser.class);
  public Type getType() { return TYPE; }

  public String getUsername() { return getString(username); }
  public void setUsername(String v) { setString(username, v, null); }
  public String getEmail() { return getString(email); }
  public void setEmail(String v) { setString(email, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public void setPermissions(BPermissions v) { set(permissions, v, null); }

  /**
   * The stand-in gives a user the same permissions on every object.
   */
  public BPermissions getPermissionsFor(BObject target) { return (BPermissions)get(permissions); }
}
