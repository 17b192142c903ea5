/*
 * Checks the converters between text and email addresses, in both directions. One side is a
 * BString or BStatusString, the other a BEmailAddress or BEmailAddressList. Parsing accepts "Name
 * <address>", a quoted name with or without a space before '<', and a bare address. Output follows
 * a BFormat using %address% and %personal%, joined by a delimiter; by default that is a quoted
 * name and a comma. Text that cannot be parsed leaves the given target unchanged for a single
 * address and is dropped from a list. Null input or a null status gives the NULL constants, or
 * marks a status-string target null.
 */
package javax.baja.email.converters;

import static org.junit.Assert.*;

import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.util.BFormat;

import org.junit.Test;

public class ConvertersTest
{
  static final BEmailAddress JOHN = BEmailAddress.make("john@example.com", "John");
  static final BEmailAddress JANE = BEmailAddress.make("jane@example.com", "Jane Roe");
  static final BEmailAddress BARE = BEmailAddress.make("bare@example.com", "");
  /**
   * Passed as the conversion target, so assertSame can tell when a failed parse returns it
   * unchanged.
   */
  static final BString TO = BString.make("unchanged");

  @Test
  public void textBecomesAddresses()
  {
    BStringToEmailAddress one = new BStringToEmailAddress();
    assertEquals(JOHN, one.convert(BString.make("John <john@example.com>"), TO, null));
    assertEquals(JANE, one.convert(BString.make("\"Jane Roe\" <jane@example.com>"), TO, null));
    assertEquals(BARE, one.convert(BString.make("bare@example.com"), TO, null));
    // No space between the quoted name and '<' still parses.
    assertEquals(JANE, new BStatusStringToEmailAddress().convert(status("\"Jane Roe\"<jane@example.com>", BStatus.ok), TO, null));

    // Spaces around entries are trimmed, and the comma is the default delimiter.
    String text = "John <john@example.com> , \"Jane Roe\" <jane@example.com>,bare@example.com ";
    BEmailAddressList list = BEmailAddressList.make(new BEmailAddress[] { JOHN, JANE, BARE });
    // The list converters ignore the target here, so null is passed.
    assertEquals(list, new BStringToEmailAddressList().convert(BString.make(text), null, null));
    assertEquals(list, new BStatusStringToEmailAddressList().convert(status(text, BStatus.ok), null, null));
  }

  @Test
  public void addressesBecomeText()
  {
    BEmailAddressList list = BEmailAddressList.make(new BEmailAddress[] { JOHN, JANE });
    BEmailAddressListToString toString = new BEmailAddressListToString();
    // The default format quotes the personal name and joins the entries with a comma and no space.
    assertEquals("\"John\" <john@example.com>,\"Jane Roe\" <jane@example.com>", toString.convert(list, null, null).toString());
    toString.setFormat(BFormat.make("%address% (%personal%)"));
    toString.setDelimiter(";");
    assertEquals("john@example.com (John);jane@example.com (Jane Roe)", toString.convert(list, null, null).toString());

    BStatusString out = status("old", BStatus.NULL);
    // The status-string converters write into the given target and return it, turning its null
    // status to ok.
    assertSame(out, new BEmailAddressListToStatusString().convert(BEmailAddressList.make(JANE), out, null));
    assertEquals("\"Jane Roe\" <jane@example.com>", out.getValue());
    assertTrue(out.getStatus().isOk());
    assertEquals(BString.make("\"John\" <john@example.com>"), new BEmailAddressToString().convert(JOHN, null, null));
    BEmailAddressToStatusString toStatus = new BEmailAddressToStatusString();
    toStatus.setFormat(BFormat.make("%personal%"));
    assertEquals("John", ((BStatusString)toStatus.convert(JOHN, status("", BStatus.NULL), null)).getValue());
  }

  @Test
  public void unparsableTextKeepsTheTargetAndListsDropIt()
  {
    BStringToEmailAddress one = new BStringToEmailAddress();
    // Only one bare word may name the address; trailing text fails the whole-input match.
    assertSame(TO, one.convert(BString.make("John Smith <john@example.com>"), TO, null));
    assertSame(TO, one.convert(BString.make("john@example.com today"), TO, null));
    // A '|' that BEmailAddress refuses counts as unparsable.
    assertSame(TO, one.convert(BString.make("a|b@example.com"), TO, null));
    // Blank text cannot be parsed either, so the target comes back.
    assertSame(TO, new BStatusStringToEmailAddress().convert(status(" ", BStatus.ok), TO, null));
    // Empty text counts as null input and gives NULL rather than the target.
    assertSame(BEmailAddress.NULL, one.convert(BString.DEFAULT, TO, null));

    BStringToEmailAddressList list = new BStringToEmailAddressList();
    list.setDelimiter(";");
    // Of the five entries (empty, a two-word name, blank, a valid address and one with a bar),
    // only John's parses.
    BObject parsed = list.convert(BString.make(";John Smith <x@y>; ;John <john@example.com>;a|b@c"), null, null);
    assertEquals(BEmailAddressList.make(JOHN), parsed);
    assertFalse(((BEmailAddressList)parsed).isNull());
    // With ';' as the delimiter, "<a, b>" is one entry that does not parse, so the result is an
    // empty list, not NULL.
    assertEquals(BEmailAddressList.make(new BEmailAddress[0]), list.convert(BString.make("<a, b>"), null, null));
    // Only empty text gives the NULL list.
    assertSame(BEmailAddressList.NULL, list.convert(BString.DEFAULT, null, null));
  }

  @Test
  public void nullInputAndNullStatus()
  {
    // A null status wins over the text it holds.
    assertSame(BEmailAddress.NULL, new BStatusStringToEmailAddress().convert(status("john@example.com", BStatus.NULL), TO, null));
    assertSame(BEmailAddressList.NULL, new BStatusStringToEmailAddressList().convert(status("john@example.com", BStatus.NULL), null, null));

    // An address with an empty address part is treated as null and gives BString.DEFAULT rather
    // than the target.
    assertSame(BString.DEFAULT, new BEmailAddressToString().convert(BEmailAddress.make(""), TO, null));
    assertSame(BString.DEFAULT, new BEmailAddressListToString().convert(BEmailAddressList.NULL, TO, null));
    BStatusString out = status("old", BStatus.ok);
    // A null input marks the target's status null and leaves its old value in place.
    new BEmailAddressToStatusString().convert(BEmailAddress.NULL, out, null);
    assertTrue(out.getStatus().isNull());
    assertEquals("old", out.getValue());
    out.setStatus(BStatus.ok);
    new BEmailAddressListToStatusString().convert(BEmailAddressList.NULL, out, null);
    assertTrue(out.getStatus().isNull());
    assertEquals("old", out.getValue());
    // DEFAULT does not count as null, so it writes an empty string and sets the status to ok.
    new BEmailAddressListToStatusString().convert(BEmailAddressList.DEFAULT, out, null);
    assertTrue(out.getStatus().isOk());
    assertEquals("", out.getValue());
  }

  /**
   * Builds a status string holding the given value and status for use as input or target.
   */
  static BStatusString status(String value, BStatus status)
  {
    BStatusString s = new BStatusString();
    s.setValue(value);
    s.setStatus(status);
    return s;
  }
}
