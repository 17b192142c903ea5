package javax.baja.email;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BStore is an enumeration of store types.
 *
 * @see javax.baja.email.BIncomingAccount#store
 */
public final class BStore 
  extends BFrozenEnum
{     
  public static final Type TYPE = Sys.loadType(BStore.class);
  public final Type getType() { return TYPE; }
  
  /**
   * These ordinals are the cases BIncomingAccount.store() maps to "pop3" and "imap".
   */
  public final static int POP_3 = 0;
  public final static int IMAP = 1;
  public final static BStore pop3 = new BStore(POP_3);
  public final static BStore imap = new BStore(IMAP);
  /**
   * DEFAULT is the same instance as pop3, so identity comparisons with either match.
   */
  public final static BStore DEFAULT = pop3;

  /**
   * Factory method to get a store from an integer value.
   */
   public static final BStore make(int ordinal)
   { 
     // Resolved through the frozen range shared by all instances, so the existing instances are
     // returned.
     return (BStore)pop3.getRange().get(ordinal, false);
   }
  
  /**
   * Factory method to get a store from a string value.
   */
   public static final BStore make(String name)
   { 
     return (BStore)pop3.getRange().get(name);
   }

 /**
  * Private constructor
  */
  private BStore(int ordinal)
  { 
    super(ordinal);
  }
  
}
