// Stand-in for the host runtime: an exception whose message is a lexicon entry of a module.
package javax.baja.sys;

import java.text.MessageFormat;

import javax.baja.util.Lexicon;

public class LocalizableRuntimeException
  extends BajaRuntimeException
{
  /**
   * The lexicon text with {0}, {1}... filled from args; its quotes are kept as written.
   */
  public LocalizableRuntimeException(String module, String key, Object[] args)
  {
    super(MessageFormat.format(Lexicon.make(module).getText(key).replace("'", "''"), args));
  }
}
