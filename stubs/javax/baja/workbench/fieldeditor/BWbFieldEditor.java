// Stand-in for the host runtime: a workbench editor of one value. It draws nothing: it keeps its
// content widget, the loaded value and whether it was modified since the load.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BWbFieldEditor
  extends BComponent
{
  public static final Property content = newProperty(0, (BValue)null, null);
  public static final Action setModified = newAction(0, null);

  public void setContent(BComponent widget) { set(content, widget, null); }

  public void doSetModified() { modified = true; }

  public boolean isModified() { return modified; }

  /**
   * Shows the value; the events the load itself causes leave the editor unmodified.
   */
  public void loadValue(BObject value, Context cx)
  {
    this.value = value;
    doLoadValue(value, cx);
    modified = false;
  }

  /**
   * The edited value, which doSaveValue makes from the loaded one.
   */
  public BObject saveValue(Context cx)
    throws Exception
  {
    return doSaveValue(value, cx);
  }

  public void setReadonly(boolean readonly) { doSetReadonly(readonly); }

  // A subclass overrides these; an editor that does not shows nothing and saves what it loaded.

  protected void doLoadValue(BObject value, Context cx) { }

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  protected void doSetReadonly(boolean readonly) { }

  private BObject value;
  private boolean modified;
}
