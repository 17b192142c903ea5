/*
 * Email part that carries binary content in a single blob property, with a file name handed to the
 * BEmailPart constructor. Its string form is the blob's own string form, so a body or attachment
 * of this type displays that instead of text.
 */
package javax.baja.email;

import javax.baja.sys.BBlob;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBlobPart
    extends BEmailPart
{


/////////////////////////////////////////////////////////////
// Properties
/////////////////////////////////////////////////////////////

  /**
   * Blob slot.
   */
  public BBlob getBlob() { return (BBlob)get(blob); }
  public void setBlob(BBlob v) { set(blob, v, null); }
  /**
   * Defaults to BBlob.DEFAULT, so the no-argument constructor yields a part holding the default
   * blob.
   */
  public static final Property blob = newProperty(0, BBlob.DEFAULT, null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE;
  static {
    Class c = BBlobPart.classCache;
    if(c==null) { c = loadClass("[Ljavax.baja.email.BBlobPart;", false); classCache = c; }
    TYPE = Sys.loadType(c);
  }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public BBlobPart() { }

  /**
   * The file name goes to the BEmailPart constructor; the blob is stored in the blob slot.
   */
  public BBlobPart(String fileName, BBlob blob) { super(fileName); setBlob(blob); }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  public String toString(Context cx)
  {
    // The context argument plays no part in the result, which comes entirely from the blob.
    return getBlob().toString();
  }

  /**
   * Resolves the class from an array descriptor. With flag false it returns the element type, and
   * a missing class becomes NoClassDefFoundError.
   */
  static Class loadClass(String s, boolean flag)
  {
    try
    {
      Class c = Class.forName(s);
      if(!flag) c = c.getComponentType();
      return c;
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  static Class classCache;

}
