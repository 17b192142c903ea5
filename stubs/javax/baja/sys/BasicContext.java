// Stand-in for the host runtime: a context with no user, facets or language of its own.
package javax.baja.sys;

import javax.baja.user.BUser;

public class BasicContext
  implements Context
{
  public BasicContext() { }

  public BasicContext(BUser user) { this.user = user; }

  public Context getBase() { return null; }
  public BUser getUser() { return user; }
  public BFacets getFacets() { return BFacets.NULL; }
  public BObject getFacet(String key) { return getFacets().get(key); }
  public String getLanguage() { return Sys.getLanguage(); }

  private BUser user;
}
