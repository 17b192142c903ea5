/*
 * Tests the Workbench email editor. loadValue fills text editors for from, to, cc, bcc, subject
 * and body, and an edit in any of them marks the whole editor modified. saveValue writes the
 * fields back into the loaded BEmail in order and stops at the first one that fails validation.
 * The fields are found by walking the component tree, so the tests rely on the panes' child order.
 */
package com.tridium.email.ui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.BLabel;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.CannotValidateException;

import org.junit.Test;

public class EmailFETest
{
  BEmail email = new BEmail("ann@example.com", "Hello", "Body");
  BEmailFE editor = new BEmailFE();
  // from, to, cc, bcc, subject, body, as the editor's panes hold them
  List<BTextEditor> fields = widgets(editor, BTextEditor.class, new ArrayList<>());

  @Test
  public void editedEmailIsSavedBack()
    throws Exception
  {
    email.setFrom(BEmailAddress.make("me@example.com", "Me"));
    editor.loadValue(email, null);
    List<String> labels = new ArrayList<>();
    for (BLabel label : widgets(editor, BLabel.class, new ArrayList<>())) labels.add(label.getText());
    assertEquals(Arrays.asList("From", "To", "Cc", "Bcc", "Subject"), labels);
    assertEquals("me@example.com|Me", fields.get(0).getText());
    assertEquals("ann@example.com", fields.get(1).getText());
    // Loading a value does not count as a modification.
    assertFalse(editor.isModified());

    fields.get(1).setText("ann@example.com;bob@example.com|Bob");
    fields.get(3).setText("audit@example.com");
    fields.get(4).setText("Changed");
    fields.get(5).setText("New body");
    assertTrue(editor.isModified());
    // saveValue returns the loaded email itself, updated in place.
    assertSame(email, editor.saveValue(null));
    assertEquals(BEmailAddress.make("me@example.com", "Me"), email.getFrom());
    assertEquals(BEmailAddressList.make("ann@example.com;bob@example.com|Bob"), email.getTo());
    assertEquals(BEmailAddressList.make("audit@example.com"), email.getBcc());
    assertEquals("Changed", email.getSubject());
    assertEquals("New body", email.getBody().toString());
  }

  @Test
  public void anEditInAnyFieldMarksTheEmailModified()
  {
    for (BTextEditor field : fields)
    {
      // Reloading before each field resets the modified flag, so each field is shown to set it on
      // its own.
      editor.loadValue(email, null);
      assertFalse(editor.isModified());
      field.setText("x@example.com");
      assertTrue(editor.isModified());
    }
  }

  @Test
  public void invalidAddressFailsTheSaveAndLeavesThatField()
    throws Exception
  {
    editor.loadValue(email, null);
    fields.get(0).setText("me@example.com");
    // The second entry is not an address, so the cc field fails validation.
    fields.get(2).setText("bob@example.com;not an address");
    try
    {
      editor.saveValue(null);
      fail();
    }
    catch (CannotValidateException e)
    {
      // The failing field keeps its previous (default) value.
      assertEquals(BEmailAddressList.DEFAULT, email.getCc());
      // fields before it are already written
      assertEquals(BEmailAddress.make("me@example.com"), email.getFrom());
    }
  }

  @Test
  public void readonlyStopsEdits()
  {
    editor.setReadonly(true);
    for (BTextEditor field : fields) assertFalse(field.isEditable());
    editor.setReadonly(false);
    for (BTextEditor field : fields) assertTrue(field.isEditable());
  }

  /**
   * A depth-first, pre-order walk, so matches come out in tree order. It also descends into
   * matched children.
   */
  static <T> List<T> widgets(BComplex parent, Class<T> c, List<T> found)
  {
    for (BValue child : parent.getChildren(BComponent.class))
    {
      if (c.isInstance(child)) found.add(c.cast(child));
      widgets((BComplex)child, c, found);
    }
    return found;
  }
}
