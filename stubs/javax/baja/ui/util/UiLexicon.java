// Stand-in for the host runtime: the lexicon of the module a widget class belongs to (the third
// part of its package: com.tridium.email.ui.x reads email).
package javax.baja.ui.util;

import javax.baja.util.Lexicon;

public class UiLexicon
  extends Lexicon
{
  public UiLexicon(Class<?> c)
  {
    super(c.getName().split("\\.")[2]);
  }
}
