package javax.baja.email.converters;

import javax.baja.agent.BIAgent;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;
import javax.baja.util.BFormat;

/**
 * BEmailAddressListToString takes an
 * <code>BEmailAddressList</code> and converts it to a
 * <code>BString</code>.  Each email address is converted to a string
 * of the form specified by the format property.  Each email address is followed
 * by a delimiter unless it is the last address in the list.
 *
 */
public final class BEmailAddressListToString
    extends BConverter
    implements BIAgent
{

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public final BFormat getFormat() { return (BFormat)get(format); }
  public final void setFormat(BFormat v) { set(format,v,null); }

/**
 * Each address is rendered by filling %personal% and %address%, giving the quoted name followed by
 * the address in angle brackets.
 */
public final static Property format = newProperty(0,BFormat.make("\"%personal%\" <%address%>"),BFacets.NULL);
  public final String getDelimiter() { return getString(delimiter); }
  public final void setDelimiter(String v) { setString(delimiter,v,null); }

  /**
   * Symbol used to delimit email addresses in the delimited string.  Default is ",".
   */
public final static Property delimiter = newProperty(0,",",BFacets.make("min",BInteger.make(1),"max",BInteger.make(1),"fieldWidth",BInteger.make(1)));

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public final Type getType() { return TYPE; }

  public final static Type TYPE = Sys.loadType(BEmailAddressListToString.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Convert method implementation.
   *
   * @param to Output value
   * @param from Input value
   */
  @Override
  public final BObject convert(BObject from,
                         BObject to,
                         Context ctx)
  {
    BEmailAddressList in = (BEmailAddressList)from;

    // A null list maps to BString.DEFAULT. The to argument is never used; each call returns a new
    // string.
    if (in.isNull())
      return BString.DEFAULT;

    StringBuffer buf = new StringBuffer();
    BEmailAddress[] addresses = in.getAddresses();
    // The delimiter goes only between entries, so three addresses get two delimiters and one
    // address gets none.
    for (int i = 0; i < addresses.length; i++)
    {
      buf.append(getFormat().format(addresses[i]));
      if (i+1 < addresses.length)
        buf.append(getDelimiter());
    }
    return BString.make(buf.toString());
  }
}
