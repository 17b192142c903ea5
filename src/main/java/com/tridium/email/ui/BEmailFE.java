/*
 * Edits an email in a workbench form: a two-column header of labelled editors for sender, to, cc,
 * bcc and subject sits above a multi-line body editor. Loading copies each slot of the email into
 * its child editor. Saving reads every child back, validates each address value and writes it onto
 * the same email object that was loaded, with the body stored as plain text. Each child editor's
 * change event is linked to this editor's setModified action, so any edit marks the whole form
 * modified. initialize must run before the layout is built, because the lexicon and child editors
 * start out null.
 */
package com.tridium.email.ui;

import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BTextPart;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BEmailFE
    extends BWbFieldEditor
{


////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private UiLexicon lex;           // lexicon
  private BEmailAddressFE from;        // sender
  private BEmailAddressListFE to;      // recip
  private BEmailAddressListFE cc;      // recip
  private BEmailAddressListFE bcc;      // recip
  private BTextField subject;    // subject
  private BTextEditor body;      // text
  /**
   * The email given to the last doLoadValue call. doSaveValue writes into and returns this object
   * instead of its own argument, so a load must come before any save.
   */
  private BEmail email;


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE;
  static {
    Class c = BEmailFE.classCache;
    if(c==null) { c = loadClass("[Lcom.tridium.email.ui.BEmailFE;", false); classCache = c; }
    TYPE = Sys.loadType(c);
  }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  public BEmailFE()
  {

    // Creates the lexicon and child editors first, because the label and layout code below
    // dereferences them.
    initialize();

    BLabel fromLabel = new BLabel(lex.getText("email.from"), BHalign.left);
    BLabel toLabel = new BLabel(lex.getText("email.to"), BHalign.left);
    BLabel ccLabel = new BLabel(lex.getText("email.cc"), BHalign.left);
    BLabel bccLabel = new BLabel(lex.getText("email.bcc"), BHalign.left);
    BLabel subjectLabel = new BLabel(lex.getText("email.subject"), BHalign.left);

     // header
    BGridPane header = new BGridPane(2);
    header.setHalign(BHalign.left);
    header.setColumnAlign(BHalign.left);
    header.setRowAlign(BValign.center);
    // Column 1 is the editor column, so it takes the spare width.
    header.setStretchColumn(1);
    // Cells fill row by row in label and editor pairs, so the order of these adds sets the row
    // order, from sender down to subject.
    header.add(null, fromLabel);
    header.add(null, from);
    header.add(null, toLabel);
    header.add(null, to);
    header.add(null, ccLabel);
    header.add(null, cc);
    header.add(null, bccLabel);
    header.add(null, bcc);
    header.add(null, subjectLabel);
    header.add(null, subject);
    header.setColorRows(true);

    //body
    BTextEditorPane te = new BTextEditorPane(body, 20, 65);
    BEdgePane me = new BEdgePane();

    // content
    me.setTop(new BBorderPane(header));
    me.setCenter(new BBorderPane(te));
    setContent(me);

    // Each link has its own name and forwards a child's change topic to setModified. The address
    // editors publish setModified and the text widgets publish textModified.
    linkTo("lk0", from, BEmailAddressFE.setModified, setModified);
    linkTo("lk1", to, BEmailAddressListFE.setModified, setModified);
    linkTo("lk2", cc, BEmailAddressListFE.setModified, setModified);
    linkTo("lk3", bcc, BEmailAddressListFE.setModified, setModified);
    linkTo("lk4", subject, BTextEditor.textModified, setModified);
    linkTo("lk5", body, BTextEditor.textModified, setModified);
  }


////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  protected void doSetReadonly(boolean readonly)
  {
    from.setReadonly(readonly);
    to.setReadonly(readonly);
    cc.setReadonly(readonly);
    bcc.setReadonly(readonly);
    subject.setEditable(!readonly);
    body.setEditable(!readonly);
  }

  protected void doLoadValue(BObject obj, Context cx)
  {
    email = (BEmail)obj;
    
    from.loadValue(email.getFrom(),cx);
    to.loadValue(email.getTo(),cx);
    cc.loadValue(email.getCc(),cx);
    bcc.loadValue(email.getBcc(),cx);
    subject.setText(email.getSubject());
    
    // Whatever part type the body holds is shown as its string form.
    body.setText(email.getBody().toString());
  }

  protected BObject doSaveValue(BObject obj, Context cx) throws Exception
  {
    // Each value is validated just before it is stored, so an exception from a later field ends
    // the save after the earlier fields have already been written to the email.
    BEmailAddress f = (BEmailAddress)from.saveValue(cx);
    f.validate(f,cx);
    email.setFrom(f);
    BEmailAddressList t = (BEmailAddressList)to.saveValue(cx);
    t.validate(t,cx);
    email.setTo(t);
    BEmailAddressList c = (BEmailAddressList)cc.saveValue(cx);
    c.validate(c,cx);
    email.setCc(c);
    BEmailAddressList b = (BEmailAddressList)bcc.saveValue(cx);
    b.validate(b,cx);
    email.setBcc(b);
    email.setSubject(subject.getText());
    
    // The body is always replaced by a new text part, whatever part type was loaded.
    email.setBody(new BTextPart(body.getText()));
    return email;
  }

  private final void initialize ()
  {
    Class c = classCache;
    // Uses the same cached class lookup as the static initializer, so the lexicon is built from
    // this class.
    if(c == null) { c = loadClass("[Lcom.tridium.email.ui.BEmailFE;", false); classCache = c; }
    this.lex = new UiLexicon(c);
    this.from = new BEmailAddressFE();
    this.to = new BEmailAddressListFE();
    this.cc = new BEmailAddressListFE();
    this.bcc = new BEmailAddressListFE();
    this.subject = new BTextField("",45,true);
    this.body = new BTextEditor();
  }

  /**
   * Loads the class named by an array descriptor. When flag is false it returns the element type,
   * which is the named class itself, and a missing class surfaces as NoClassDefFoundError.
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

  /**
   * Caches the resolved class for both the static initializer and initialize.
   */
  static Class classCache;


}
