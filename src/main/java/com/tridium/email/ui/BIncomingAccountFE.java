/*
 * Field editor for choosing an incoming email account by name. Its choices come from the inherited
 * loadFromService, given the email service type and the incoming account class. The static block
 * resolves the class through the lazily filled selfClass cache and loads its Type.
 */
package com.tridium.email.ui;

import com.tridium.workbench.fieldeditors.BComponentNamePickerFE;

import javax.baja.email.BEmailService;
import javax.baja.email.BIncomingAccount;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BIncomingAccountFE
  extends BComponentNamePickerFE
{


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE;
  static {
    Class c = BIncomingAccountFE.selfClass;
    if(c==null) { c = loadClass("[Lcom.tridium.email.ui.BIncomingAccountFE;", false); selfClass = c; }
    TYPE = Sys.loadType(c);
  }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public BIncomingAccountFE()
  {
    super();
  }


////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  public BComponent[] list() throws Exception
  {
    // The class argument selects incoming accounts as the components to offer. Exceptions from the
    // lookup propagate to the caller.
    return loadFromService(BEmailService.TYPE, BIncomingAccount.class);
  }

  /**
   * With flag false this returns the element type of the named array class, which is the class
   * itself.
   */
  static Class loadClass(String s, boolean flag)
  {
    try
    {
      Class c = Class.forName(s);
      if(!flag) c = c.getComponentType();
      return c;
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  static Class selfClass;

}
