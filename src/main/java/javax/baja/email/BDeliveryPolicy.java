/*
 * Fixed enumeration of three delivery policies: delete, mark as read and mark as unread. Their
 * ordinals are 0 to 2, and delete is the default. The constructor is private, so these three
 * constants are the only instances. Both factories look the constants up through the range of the
 * delete constant and never create new objects.
 */
package javax.baja.email;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDeliveryPolicy
  extends BFrozenEnum
{


////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public static final int DELETE = 0;
  public static final int MARK_AS_READ = 1;
  public static final int MARK_AS_UNREAD = 2;
  public static final BDeliveryPolicy delete = new BDeliveryPolicy(DELETE);
  public static final BDeliveryPolicy markAsRead = new BDeliveryPolicy(MARK_AS_READ);
  public static final BDeliveryPolicy markAsUnread = new BDeliveryPolicy(MARK_AS_UNREAD);


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  public static final Type TYPE;
  public static final BDeliveryPolicy DEFAULT;
  static {
    Class c = BDeliveryPolicy.classCache;
    if(c==null) { c = loadClass("[Ljavax.baja.email.BDeliveryPolicy;", false); classCache = c; }
    TYPE = Sys.loadType(c);
    // DEFAULT is assigned after TYPE is loaded, and the constants above already exist by then.
    DEFAULT = delete;
  }

////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////

  public static final BDeliveryPolicy make(int ordinal)
  {
    // Looks the ordinal up in the enum range. For example, make(1) returns markAsRead.
    return (BDeliveryPolicy)delete.getRange().get(ordinal, false);
  }

  public static final BDeliveryPolicy make(String tag)
  {
    // Looks the constant up by its tag in the same range.
    return (BDeliveryPolicy)delete.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  private BDeliveryPolicy(int ordinal)
  {
    super(ordinal);
  }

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
