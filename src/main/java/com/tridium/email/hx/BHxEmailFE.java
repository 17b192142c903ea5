/*
 * Renders a BEmail as an HTML table and reads the submitted form back into it. The table has
 * labeled text inputs for from, to, cc, bcc and subject, plus a textarea for the body. write emits
 * each control under a name from op.scope, and save reads the same names back with
 * op.getFormValue, so the field names in both methods must stay in step. Every control is marked
 * readonly when the op cannot write.
 */
package com.tridium.email.hx;

import com.tridium.email.ui.BEmailFE;

import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BTextPart;
import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.util.UiLexicon;

/**
 * Hx field editor for a BEmail.
 */
public class BHxEmailFE
    extends BHxFieldEditor
{

  /////////////////////////////////////////////////////////////////
  // Fields
  /////////////////////////////////////////////////////////////////

/*-
class BHxEmailFE
{
  properties
  {
  }
  actions
  {
  }
}
-*/

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.email.hx.BHxEmailFE(989678726)1.0$ @*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxEmailFE.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Public constructor.
   */
  public BHxEmailFE()
  {
  }

/*+ ------------  END BAJA AUTO GENERATED CODE  ------------ +*/

  /////////////////////////////////////////////////////////////////
  // BHxFieldEditor
  /////////////////////////////////////////////////////////////////
  
  public void write(HxOp op)
    throws Exception
  {
    // The value being edited comes from the op and must be a BEmail, or the cast throws.
    BEmail e = (BEmail)op.get();
    HtmlWriter w = op.getHtmlWriter();
    
    w.w("<table>");

    w.w("<tr>");
    // Each row label is looked up by key in lex, so the keys must exist in the BEmailFE lexicon.
    w.w(" <td><b>").w(lex.getText("email.from")).w("</b></td>");
    w.w(" <td>");
    writeField(w, "from", e, op);
    w.w(" </td>");
    w.w("</tr>");

    w.w("<tr>");
    w.w(" <td><b>").w(lex.getText("email.to")).w("</b></td>");
    w.w(" <td>");
    writeField(w, "to", e, op);
    w.w(" </td>");
    w.w("</tr>");

    w.w("<tr>");
    w.w(" <td><b>").w(lex.getText("email.cc")).w("</b></td>");
    w.w(" <td>");
    writeField(w, "cc", e, op);
    w.w(" </td>");
    w.w("</tr>");

    w.w("<tr>");
    w.w(" <td><b>").w(lex.getText("email.bcc")).w("</b></td>");
    w.w(" <td>");
    writeField(w, "bcc", e, op);
    w.w(" </td>");
    w.w("</tr>");

    w.w("<tr>");
    w.w(" <td><b>").w(lex.getText("email.subject")).w("</b></td>");
    w.w(" <td>");
    writeField(w, "subject", e, op);
    w.w(" </td>");
    w.w("</tr>");

    w.w("<tr>");
    w.w(" <td colspan='2'> ");
    w.w("<textarea ");
    // A readonly control still carries its value in the form, so save keeps receiving it.
    if (!op.canWrite()) w.w(" readonly='readonly'");
    w.w(" ").attr("name", op.scope("body"));
    w.w("cols='40' rows='6'>");
    // The body goes between the textarea tags rather than into a value attribute, because a
    // textarea takes its text from its content.
    w.safe(e.getBody().toString());
    w.w("</textarea>");
    w.w("</td>");
    w.w("</tr>");

    w.w("</table>");
  }
  
  /**
   * Writes one single-line input for a named BEmail property. The field string is used both as the
   * scoped form name and as the property lookup key, so it must name an existing property of
   * BEmail.
   */
  void writeField(HtmlWriter w, String field, BEmail e, HxOp op)
  {
    w.w("<input type='text' size='54'");
    if (!op.canWrite()) w.w(" readonly='readonly'");
    w.w(" ").attr("name", op.scope(field));
    w.w(" ").attr("value", e.get(field).toString());
    w.w("/>");
  }

  public BObject save(HxOp op)
    throws Exception
  {
    // Updates the same BEmail instance returned by op.get and returns it. Each address string is
    // parsed through the DEFAULT instance's decodeFromString. If a parse throws, setters already
    // run stay applied; for example, a bad "cc" leaves the new from and to in place.
    BEmail e = (BEmail)op.get();
    e.setFrom((BEmailAddress)BEmailAddress.DEFAULT.decodeFromString(op.getFormValue("from")));
    e.setTo((BEmailAddressList)BEmailAddressList.DEFAULT.decodeFromString(op.getFormValue("to")));
    e.setCc((BEmailAddressList)BEmailAddressList.DEFAULT.decodeFromString(op.getFormValue("cc")));
    e.setBcc((BEmailAddressList)BEmailAddressList.DEFAULT.decodeFromString(op.getFormValue("bcc")));
    e.setSubject(op.getFormValue("subject"));
    // The body text is wrapped in a new BTextPart, replacing the old body part.
    e.setBody(new BTextPart(op.getFormValue("body")));
    return e;
  }
  
  // labels come from the workbench email field editor's lexicon
  private UiLexicon lex = new UiLexicon(BEmailFE.class);
}
