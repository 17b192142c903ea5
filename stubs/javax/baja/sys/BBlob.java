// Stand-in for the host runtime: an immutable block of bytes; its string form is base64.
package javax.baja.sys;

import java.util.Base64;

public final class BBlob
  extends BSimple
{
  public static final BBlob DEFAULT = new BBlob(new byte[0]);
  public static final Type TYPE = Sys.loadType(BBlob.class);
  public Type getType() { return TYPE; }

  public static BBlob make(byte[] bytes) { return new BBlob(bytes.clone()); }
  public byte[] copyBytes() { return bytes.clone(); }

  public String encodeToString() { return Base64.getEncoder().encodeToString(bytes); }
  public BObject decodeFromString(String s) { return new BBlob(Base64.getDecoder().decode(s)); }

  private BBlob(byte[] bytes) { this.bytes = bytes; }
  private final byte[] bytes;
}
