// Stand-in for the host runtime: a context with no user and no facets, in the default language.
package javax.baja.sys;

import javax.baja.user.BUser;

public class BasicContext
  implements Context
{
  public Context getBase() { return null; }
  public BUser getUser() { return null; }
  public BFacets getFacets() { return BFacets.NULL; }
  public BObject getFacet(String key) { return getFacets().get(key); }
  public String getLanguage() { return Sys.getLanguage(); }
}
