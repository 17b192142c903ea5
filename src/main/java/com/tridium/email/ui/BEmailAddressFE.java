package com.tridium.email.ui;

import javax.baja.email.BEmailAddress;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.text.BTextEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Field editor for a BEmailAddress: its string form in a text field.
 */
public class BEmailAddressFE
    extends BWbFieldEditor
{


////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  BTextField text = new BTextField("",45,true);


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEmailAddressFE.class);

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  public BEmailAddressFE()
  {
    setContent(text);
    // Typing marks this editor modified, and BEmailFE forwards that to the whole email.
    linkTo("lk0", text, BTextEditor.textModified, setModified);
  }


////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  protected void doSetReadonly(boolean readonly)
  {
    // Readonly only stops edits; the loaded text stays.
    text.setEditable(!readonly);
  }

  protected void doLoadValue(BObject obj, Context cx)
  {
    text.setText(obj.toString());
  }

  /**
   * The text is decoded as it stands; validating the result is left to the caller.
   */
  protected BObject doSaveValue(BObject obj, Context cx) throws Exception
  {
    // Text that does not decode throws out of the save.
    return BEmailAddress.DEFAULT.decodeFromString(text.getText());
  }


}
