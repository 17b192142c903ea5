/*
 * Converts an email address into a status string by filling the format pattern with the address's
 * fields. The converter writes into the caller's output object and returns that same object rather
 * than building a new one. A null input only sets the output's status to null, so the output keeps
 * whatever string value it held before.
 */
package javax.baja.email.converters;

import javax.baja.agent.BIAgent;
import javax.baja.email.BEmailAddress;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;
import javax.baja.util.BFormat;

/**
 * BEmailAddressToStatusString takes an
 * <code>BEmailAddress</code> and converts it to a
 * <code>BStatusString</code> in the format specified by the property.
 *
 */
public final class BEmailAddressToStatusString
    extends BConverter
    implements BIAgent
{

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public final BFormat getFormat() { return (BFormat)get(format); }
  public final void setFormat(BFormat v) { set(format,v,null); }

/**
 * The default pattern yields "P" <A> for personal name P and address A, quoting the name and
 * wrapping the address in angle brackets.
 */
public final static Property format = newProperty(0,BFormat.make("\"%personal%\" <%address%>"),BFacets.NULL);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public final Type getType() { return TYPE; }

  public final static Type TYPE = Sys.loadType(BEmailAddressToStatusString.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Convert method implementation.
   *
   * @param from Input value
   * @param to Output value
   */
  @Override
  public final BObject convert(BObject from, BObject to, Context ctx)
  {
    // Both casts assume the linked slots carry these types, and any other type throws
    // ClassCastException.
    BEmailAddress in  = (BEmailAddress)from;
    BStatusString out = (BStatusString)to;

    if (in.isNull())
      out.setStatus(BStatus.NULL);
    else
    {
      out.setStatus(BStatus.ok);
      out.setValue(getFormat().format(in));
    }
    return out;
  }
}
