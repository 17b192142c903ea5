/*
 * Tests the HTML email editor. write renders a BEmail as a form of inputs plus one textarea, which
 * the test parses as XML. save decodes posted values back into the same BEmail. The sample values
 * carry markup, quotes and the ';' and '|' address separators, so escaping must round-trip.
 * Further cases check that a non-writing op marks every field read-only, and that save stops at
 * the first field it cannot decode.
 */
package com.tridium.email.hx;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.LocalizableRuntimeException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HxEmailFETest
{
  /**
   * ';' separates the two To addresses and '|' adds a personal name. The body tries to close the
   * textarea early, so unescaped output would corrupt the page.
   */
  BEmail email = new BEmail("ann@example.com;bob@example.com|Bob <O'Neil>", "Tom & \"Jerry\"", "</textarea><b>hi</b>");
  BHxEmailFE editor = new BHxEmailFE();

  @Test
  public void formIsWrittenEscapedAndPostedBack()
    throws Exception
  {
    email.setFrom(BEmailAddress.make("me@example.com", "Me"));
    // A strict XML parser rejects the page if any value broke the markup.
    Document page = write(true);
    assertEquals("From", page.getElementsByTagName("b").item(0).getTextContent());
    Map<String, String> form = form(page);
    assertEquals("me@example.com|Me", form.get("email.from"));
    assertEquals("ann@example.com;bob@example.com|Bob <O'Neil>", form.get("email.to"));
    assertEquals("", form.get("email.cc"));
    assertEquals("Tom & \"Jerry\"", form.get("email.subject"));
    assertEquals("</textarea><b>hi</b>", form.get("email.body"));
    // getAttribute returns "" when the attribute is absent, so this shows a writable form has no
    // readonly attribute.
    assertEquals("", ((Element)page.getElementsByTagName("input").item(0)).getAttribute("readonly"));

    form.put("email.cc", "cc@example.com|Cc");
    form.put("email.subject", "Re: x");
    form.put("email.body", "Reply");
    // save returns the loaded instance with its fields overwritten, not a new email.
    assertSame(email, editor.save(new HxOp("email", email, true, null, form)));
    assertEquals(BEmailAddress.make("me@example.com", "Me"), email.getFrom());
    assertEquals(BEmailAddressList.make("ann@example.com;bob@example.com|Bob <O'Neil>"), email.getTo());
    assertEquals(BEmailAddressList.make("cc@example.com|Cc"), email.getCc());
    assertEquals("Re: x", email.getSubject());
    assertEquals("Reply", email.getBody().toString());
  }

  @Test
  public void formIsReadonlyWhenTheOpCannotWrite()
    throws Exception
  {
    Document page = write(false);
    NodeList inputs = page.getElementsByTagName("input");
    // All five inputs are read-only, and so is the body's textarea checked below.
    assertEquals(5, inputs.getLength());
    for (int i = 0; i < inputs.getLength(); i++)
      assertEquals("readonly", ((Element)inputs.item(i)).getAttribute("readonly"));
    assertEquals("readonly", ((Element)page.getElementsByTagName("textarea").item(0)).getAttribute("readonly"));
  }

  @Test
  public void undecodableValueFailsTheSaveAfterTheFieldsBeforeIt()
    throws Exception
  {
    Map<String, String> form = form(write(true));
    form.put("email.from", "me@example.com");
    // The personal name "A|B" contains a separator and cannot be decoded. From, written earlier,
    // already holds the changed address, while To keeps its old value.
    form.put("email.to", "ann@example.com|A|B");
    try
    {
      editor.save(new HxOp("email", email, true, null, form));
      fail();
    }
    catch (LocalizableRuntimeException e)
    {
      assertEquals("Illegal personal name \"A|B\": it may not contain '|' or ';'.", e.getMessage());
      assertEquals(BEmailAddress.make("me@example.com"), email.getFrom());
      assertEquals("ann@example.com;bob@example.com|Bob <O'Neil>", email.getTo().toString());
    }
  }

  Document write(boolean canWrite)
    throws Exception
  {
    StringWriter out = new StringWriter();
    HtmlWriter writer = new HtmlWriter(out);
    // The op carries the writer and no form, which is the writing direction; flush is needed
    // before the StringWriter holds the page.
    editor.write(new HxOp("email", email, canWrite, writer, null));
    writer.flush();
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Builds what a browser would post: each input's name and value, plus the textarea's text under
   * its name.
   */
  static Map<String, String> form(Document page)
  {
    Map<String, String> form = new HashMap<>();
    NodeList inputs = page.getElementsByTagName("input");
    for (int i = 0; i < inputs.getLength(); i++)
      form.put(((Element)inputs.item(i)).getAttribute("name"), ((Element)inputs.item(i)).getAttribute("value"));
    Element body = (Element)page.getElementsByTagName("textarea").item(0);
    form.put(body.getAttribute("name"), body.getTextContent());
    return form;
  }
}
