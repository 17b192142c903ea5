// Stand-in for the host runtime: checks a value before it is saved.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public interface BIValidator
{
  void validate(BObject value, Context cx) throws CannotValidateException;
}
