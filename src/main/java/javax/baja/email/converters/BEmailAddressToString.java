/*
 * Converts an email address into a plain string by filling the format pattern with the address's
 * fields. Each call returns a new string value and ignores the supplied output object.
 */
package javax.baja.email.converters;

import javax.baja.agent.BIAgent;
import javax.baja.email.BEmailAddress;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;
import javax.baja.util.BFormat;

/**
 * BEmailAddressToString takes an
 * <code>BEmailAddress</code> and converts it to a
 * <code>BString</code> in the format specified by the property.
 *
 */
public final class BEmailAddressToString
    extends BConverter
    implements BIAgent
{

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public final BFormat getFormat() { return (BFormat)get(format); }
  public final void setFormat(BFormat v) { set(format,v,null); }

/**
 * The default pattern yields "P" <A> for personal name P and address A, and the names between
 * percent signs are resolved against the address.
 */
public final static Property format = newProperty(0,BFormat.make("\"%personal%\" <%address%>"),BFacets.NULL);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public final Type getType() { return TYPE; }

  public final static Type TYPE = Sys.loadType(BEmailAddressToString.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Convert method implementation.
   */
  @Override
  public final BObject convert(BObject from, BObject to, Context ctx)
  {
    BEmailAddress in  = (BEmailAddress)from;
    // A null address returns the default string without formatting, so the result holds none of
    // the pattern's quotes or brackets.
    if (in.isNull())
      return BString.DEFAULT;
    return BString.make(getFormat().format(in));
  }
}
