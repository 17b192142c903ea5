package javax.baja.email.converters;

import javax.baja.agent.BIAgent;
import javax.baja.email.BEmailAddress;
import javax.baja.status.BStatusString;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BStatusStringToEmailAddress will convert a BStatusString to a BEmailAddress.
 * A null status is returned as BEmailAddress.NULL.  Otherwise the delivered
 * string is distilled to extract the email address and optional real name;
 * if it cannot be parsed the output value is returned unchanged.
 *
 */
public final class BStatusStringToEmailAddress
    extends BAbstractStringToEmailAddressConverter
    implements BIAgent
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BStatusStringToEmailAddress.class);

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

    // A null status yields BEmailAddress.NULL whatever the string value holds.
    if (in.getStatus().isNull())
      return BEmailAddress.NULL;
    else
    {
      BEmailAddress em = getEmailAddress(in.getValue());
      if (em != null)
        return em;
    }
    // Unparsable text leaves the target as it was by returning to unchanged.
    return to;
  }
}
