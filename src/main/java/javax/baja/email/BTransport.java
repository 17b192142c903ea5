/*
 * Defines a frozen enum of mail delivery protocols whose one value, smtp with ordinal 0, is also
 * the default; the make methods look values up by ordinal or by name through smtp's range.
 */
package javax.baja.email;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTransport defines the transport protocol used to deliver an email message.
 */
public final class BTransport
    extends BFrozenEnum
{

  public static final int SMTP = 0;

  public static final BTransport smtp = new BTransport(SMTP);
  public static final BTransport DEFAULT = smtp;

  public static final Type TYPE = Sys.loadType(BTransport.class);

  @Override
  public final Type getType() { return TYPE; }

  public static final BTransport make(int ordinal) {
    return (BTransport)smtp.getRange().get(ordinal, false);
  }

  public static final BTransport make(String name) {
    return (BTransport)smtp.getRange().get(name);
  }


  /**
   * Private, so the constants declared here are the only instances, and make returns them rather
   * than new objects.
   */
  private BTransport(int ordinal) { super(ordinal); }
}
