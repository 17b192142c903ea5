package javax.baja.email.converters;

import javax.baja.agent.BIAgent;
import javax.baja.email.BEmailAddress;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BStringToEmailAddress converts a string of the form
 * <i>&lt;name&gt; &lt;address&gt;</i> or <i>&lt;address&gt;</i>
 * into an BEmailAddress object.
 *
 */
public final class BStringToEmailAddress
    extends BAbstractStringToEmailAddressConverter
    implements BIAgent
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BStringToEmailAddress.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Convert method implementation.
   *
   * @param from Input BValue
   * @param to Output BValue
   * @return the parsed address, BEmailAddress.NULL for an empty string,
   *         or to if the string cannot be parsed
   */
  public final BObject convert(BObject from, BObject to, Context ctx) {

  BString in = (BString)from;

    // Only the default string maps to NULL. Whitespace-only text fails to parse and returns to
    // instead.
    if (in.equals(BString.DEFAULT))
      return BEmailAddress.NULL;

    BEmailAddress em = getEmailAddress(in.toString());
    if (em != null)
      return em;

    // Unparsable text leaves the target unchanged.
    return to;
  }
}
