package javax.baja.email.converters;

import javax.baja.agent.BIAgent;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.status.BStatusString;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BStatusStringToEmailAddressList takes the
 * <code>BStatusString</code> and converts it to a
 * <code>BEmailAddressList</code>.  The string is
 * split on the specified delimiter character and each piece is
 * parsed as an email address.
 *
 */
public final class BStatusStringToEmailAddressList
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
  public final static Type TYPE = Sys.loadType(BStatusStringToEmailAddressList.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Convert method implementation.
   *
   * @param from Input value
   * @param to Output value
   */
  public final BObject convert(BObject from, BObject to, Context ctx)
  {
    BStatusString in  = (BStatusString)from;

    // A null status yields BEmailAddressList.NULL. Non-null text with no valid entries yields an
    // empty list instead.
    if (in.getStatus().isNull())
      return BEmailAddressList.NULL;
    else
    {
      Array a = new Array(BEmailAddress.class);
      // Only the first character of the delimiter is used; its facets keep it at exactly one
      // character.
      String[] addresses = TextUtil.split(in.getValue(), getDelimiter().charAt(0));
      for (int i = 0; i < addresses.length; i++)
      {
        // Trimming is needed because a space left before a delimiter would fail the whole-input
        // match.
        BEmailAddress em = getEmailAddress(addresses[i].trim());
        // Pieces that fail to parse, such as an empty piece between two delimiters, are skipped
        // without error.
        if (em != null)
          a.add(em);
      }
      // The Array was created with BEmailAddress.class, so trim() can be cast to BEmailAddress[].
      return BEmailAddressList.make((BEmailAddress[])a.trim());
    }
  }
}
