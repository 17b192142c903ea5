// Stand-in for the host runtime: a web editor of one value, written as an HTML form and saved from
// the posted form.
package javax.baja.hx;

import javax.baja.sys.BObject;

public abstract class BHxFieldEditor
  extends BObject
{
  public abstract void write(HxOp op) throws Exception;

  public abstract BObject save(HxOp op) throws Exception;
}
