package com.tridium.email.ui;

import javax.baja.email.BEmailAddressList;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Field editor for a BEmailAddressList: its string form in a text field, as BEmailAddressFE shows
 * one address.
 */
public class BEmailAddressListFE
    extends BEmailAddressFE
{


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEmailAddressListFE.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * The text is decoded as it stands; validating the result is left to the caller.
   */
  protected BObject doSaveValue(BObject obj, Context cx) throws Exception
  {
    return BEmailAddressList.DEFAULT.decodeFromString(text.getText());
  }


}
