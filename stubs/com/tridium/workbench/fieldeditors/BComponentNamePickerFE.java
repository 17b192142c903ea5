// Stand-in for the host runtime: a field editor that picks a component's name from the choices
// its subclass lists.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public abstract class BComponentNamePickerFE
  extends BWbFieldEditor
{
  /**
   * The components whose names are the choices.
   */
  public abstract BComponent[] list() throws Exception;

  /**
   * The children of class c of the service registered under type t.
   */
  protected BComponent[] loadFromService(Type t, Class<?> c)
  {
    return (BComponent[])Sys.getService(t).getChildren(c);
  }
}
