package javax.baja.email;

import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTextPart is a text part.
 *
 *
*/
public class BTextPart extends  BEmailPart
{
////////////////////////////////////////////////////////////////
//  Attributes
////////////////////////////////////////////////////////////////

  public String getText() { return getString(text); }
  public void setText( String s) { setString(text, s, null);}

  /**
   * The text defaults to the empty string and carries the multiLine facet set to true.
   */
  public static final Property text = newProperty(0, "", BFacets.make("multiLine", true));

////////////////////////////////////////////////////////////////
//  Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextPart.class);

  /**
   * Default is {@link #getText}.
   */
  @Override
  public String toString(Context cx) { return getText(); }


////////////////////////////////////////////////////////////////
//  Defaults
////////////////////////////////////////////////////////////////

  /**
   * Default is "".
   */
  public static final BTextPart DEFAULT = new BTextPart("", "");

  ///////////////////////////////////////////////////////////////////////
  /// Constructors                                                    ///
  ///////////////////////////////////////////////////////////////////////

  /**
   * Default constructor
   */
  public BTextPart()
  {
  }

  /**
   * Constructor taking a text
   */
  public BTextPart(String text)
  {
    // A part built from text alone gets an empty name.
    this("", text);
  }

  /**
   * Constructor taking a name and a text
   */
  public BTextPart(String name, String text)
  {
    // The name goes to the superclass first, because Java requires that call before the text can
    // be set.
    super(name);
    setText(text);
  }

  /**
   * Constructor taking a name, a text and a mime type
   */
  public BTextPart(String name, String text, String mimeType)
  {
    // The mime type is applied only after the two-argument constructor has stored the name and
    // text.
    this(name, text);
    setMimeType(mimeType);
  }
}
