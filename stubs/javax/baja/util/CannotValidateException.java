// Stand-in for the host runtime: a value failed its validation.
package javax.baja.util;

import javax.baja.sys.BajaRuntimeException;

public class CannotValidateException
  extends BajaRuntimeException
{
  public CannotValidateException(String msg, Throwable cause) { super(msg, cause); }
}
