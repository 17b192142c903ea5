// Stand-in for the host runtime: who asks, in which language, with which facets.
package javax.baja.sys;

import javax.baja.user.BUser;

public interface Context
{
  Context getBase();
  BUser getUser();
  BFacets getFacets();
  BObject getFacet(String key);
  String getLanguage();
}
