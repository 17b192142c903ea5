/*
 * Checks how BEmailAddress and BEmailAddressList values are encoded, decoded, compared, hashed and
 * validated, using only values built in memory with no station or mail server. A single address
 * encodes as "address|personal", and a list joins its addresses with ';'. The tests cover refusing
 * '|' or ';' inside either part, wrapping validation failures in CannotValidateException, and the
 * sample lines that BEmailAddress.main prints.
 */
package javax.baja.email;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.util.CannotValidateException;
import javax.mail.internet.AddressException;

import org.junit.Test;

public class EmailAddressTest
{
  @Test
  public void addressValuesRoundTripCompareAndPrintTheirSamples()
    throws Exception
  {
    // The padded address is expected to be trimmed, because the encoded form on the next line has
    // no spaces.
    BEmailAddress ann = BEmailAddress.make(" ann@example.com ", "Ann Lee");
    assertEquals("ann@example.com|Ann Lee", ann.encodeToString());
    assertEquals(ann, BEmailAddress.NULL.decodeFromString(ann.encodeToString()));
    assertEquals(ann.hashCode(), BEmailAddress.make("ann@example.com", "Ann Lee").hashCode());
    // A missing personal name and an empty one are expected to differ; the printed samples below
    // show "z@y" and "z@y|" as separate encodings.
    assertNotEquals(BEmailAddress.make("ann@example.com"), BEmailAddress.make("ann@example.com", ""));
    // validate reports failure by throwing CannotValidateException, so returning normally is the
    // pass; no context is given.
    ann.validate(ann, null);

    BEmailAddressList list = BEmailAddressList.make("ann@example.com|Ann Lee;bob@example.com");
    assertEquals(ann, list.getAddresses()[0]);
    assertEquals("ann@example.com|Ann Lee;bob@example.com", list.encodeToString());
    assertEquals(list, BEmailAddressList.NULL.decodeFromString(list.encodeToString()));
    list.validate(list, null);

    // main writes to System.out, so the stream is swapped for a buffer and restored in finally
    // even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try { BEmailAddress.main(new String[0]); }
    finally { System.setOut(out); }
    // Line separators are normalised to "\n" so the expected text holds on any platform.
    String text = printed.toString("UTF-8").replace(System.lineSeparator(), "\n");
    assertTrue(text, text.startsWith("a@b|cdefg, a@b|cdefg, true\na@b|cdefg, a@b, false\n"));
    assertTrue(text, text.contains("\n, , true\n, , false\n"));
    // The trailing samples show that an empty address still keeps the bar before a personal name
    // ("|aaa"), and that an all-empty value prints as an empty line.
    assertTrue(text, text.endsWith("\nz@y|aaa\nz@y\nz@y|\n|aaa\n\n\n"));
  }

  @Test
  public void barOrSemicolonIsRefusedWithTheLexiconMessage()
    throws Exception
  {
    try
    {
      BEmailAddress.make("a;b@example.com");
      fail();
    }
    catch (LocalizableRuntimeException e)
    {
      assertEquals("Illegal email address \"a;b@example.com\": it may not contain '|' or ';'.", e.getMessage());
    }
    try
    {
      // The text after the first '|' becomes the personal name, so "Lee|Ann" is refused for
      // holding a bar.
      BEmailAddress.NULL.decodeFromString("ann@example.com|Lee|Ann");
      fail();
    }
    catch (LocalizableRuntimeException e)
    {
      assertEquals("Illegal personal name \"Lee|Ann\": it may not contain '|' or ';'.", e.getMessage());
    }
  }

  @Test
  public void malformedAddressFailsValidationAndAnEmptyOnePasses()
  {
    BEmailAddress bad = BEmailAddress.make("ann at example.com", "Ann");
    try
    {
      bad.validate(bad, null);
      fail();
    }
    catch (CannotValidateException e)
    {
      // The JavaMail parse failure is kept as the cause of the validation error.
      assertTrue(e.getCause() instanceof AddressException);
    }
    BEmailAddressList list = BEmailAddressList.make(new BEmailAddress[] { BEmailAddress.make("", "Ann"), bad });
    try
    {
      list.validate(list, null);
      fail();
    }
    catch (CannotValidateException e)
    {
      // The list wraps the failing entry's own CannotValidateException, while the entry with an
      // empty address passes, as the last line confirms.
      assertTrue(e.getCause() instanceof CannotValidateException);
    }
    list.validate(BEmailAddressList.make(BEmailAddress.make("", "Ann")), null);
  }

  @Test
  public void listDecodingKeepsEmptyEntriesAndEmptyTextIsNull()
    throws Exception
  {
    // Two semicolons in a row leave an empty entry that decodes to the null address, and "b@y|"
    // keeps its empty personal name, so re-encoding gives the same text.
    BEmailAddressList list = (BEmailAddressList)BEmailAddressList.DEFAULT.decodeFromString("a@x;;b@y|");
    assertEquals(3, list.getAddresses().length);
    assertTrue(list.getAddresses()[1].isNull());
    assertEquals("a@x;;b@y|", list.encodeToString());
    // Empty text yields the NULL instance itself, not an equal copy.
    assertSame(BEmailAddressList.NULL, BEmailAddressList.DEFAULT.decodeFromString(""));
    assertFalse(BEmailAddressList.DEFAULT.isNull());
    // DEFAULT does not report isNull, yet it is still equal to NULL.
    assertEquals(BEmailAddressList.NULL, BEmailAddressList.DEFAULT);
  }
}
