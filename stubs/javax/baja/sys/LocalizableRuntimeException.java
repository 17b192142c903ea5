// Stand-in for the host runtime: an exception whose message is a lexicon entry of a module.
package javax.baja.sys;

import java.text.MessageFormat;

import javax.baja.util.Lexicon;

public class LocalizableRuntimeException
  extends BajaRuntimeException
{
  public LocalizableRuntimeException(String module, String key, Object[] args)
  {
    super(MessageFormat.format(Lexicon.make(module).getText(key), args));
  }
}
