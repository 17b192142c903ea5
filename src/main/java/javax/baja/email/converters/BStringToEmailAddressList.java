package javax.baja.email.converters;

import javax.baja.agent.BIAgent;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BStringToEmailAddressList converts a string into a
 * {@link BEmailAddressList} object.  The property value must be of the format
 * <i>&lt;name&gt; &lt;address&gt;</i> or <i>&lt;address&gt;</i>
 * where lists of email address are separated by "delimiter".
 *
 */
public final class BStringToEmailAddressList
    extends BAbstractStringToEmailAddressConverter
    implements BIAgent
{

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public final String getDelimiter() { return getString(delimiter); }
  public final void setDelimiter(String v) { setString(delimiter,v,null); }

  /**
   * Symbol used to delimit email addresses in the delimited string.  Default is ",".
   */
public final static Property delimiter = newProperty(0,",",BFacets.make("min",BInteger.make(1),"max",BInteger.make(1),"fieldWidth",BInteger.make(1)));

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BStringToEmailAddressList.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Convert method implementation.
   *
   * @param from Input BValue
   * @param to Output BValue
   * @return the parsed address list, or BEmailAddressList.NULL for an empty string
   */
  public final BObject convert(BObject from, BObject to, Context ctx) {

  BString in = (BString)from;

    // The default string maps to BEmailAddressList.NULL. Text with no valid entries yields an
    // empty list instead.
    if (in.equals(BString.DEFAULT))
      return BEmailAddressList.NULL;

    Array a = new Array(BEmailAddress.class);
    // Only the first character of the delimiter is used; its facets keep it at exactly one
    // character.
    String[] addresses = TextUtil.split(in.toString(), getDelimiter().charAt(0));

    for (int i = 0; i < addresses.length; i++)
    {
      // Trimming is needed because a space before a delimiter would fail the whole-input match.
      // Entries that still fail to parse are dropped without error.
      BEmailAddress em = getEmailAddress(addresses[i].trim());
      if (em != null)
        a.add(em);
    }
    return  BEmailAddressList.make((BEmailAddress[])a.trim());
  }
}
