package javax.baja.email;

import com.tridium.email.EmailUtil;

import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Represents an incoming (POP3 or IMAP) email account.
 */
public class BIncomingAccount
  extends BEmailAccount
{     
 /**
  * Default port: 110.  Min Value: -1.
  */
  public final static Property port =
    newProperty(0, 110, BFacets.make(BFacets.MIN, BInteger.make(-1)));
  
 /** 
  * The mail store protocol (POP3 or IMAP).
  * Default: POP3
  * @see javax.baja.email.BStore
  */
  public final static Property store =
    newProperty(0, BStore.pop3, null);
  
 /** 
  * Returns the mail store protocol (POP3 or IMAP).
  * @see javax.baja.email.BIncomingAccount#store
  */
  public BStore getStore()
  { 
    return (BStore) get(store);
  }

 /** 
  * Set the mail store protocol (POP3 or IMAP).
  * @see javax.baja.email.BIncomingAccount#store
  */
  public void setStore(BStore v)
  { 
    set(store, v, null);
  }
  
 /**
  * Specifies the deliveryPolicy for incoming emails.  Default is to delete.
  * If set to mark as read or unread, messages are flagged instead of deleted.
  * 
  * @see javax.baja.email.BDeliveryPolicy
  */
  public final static Property deliveryPolicy = 
    newProperty(0, BDeliveryPolicy.delete, null);
  
 /**
  * Returns the deliveryPolicy for incoming emails.
  * 
  * @see javax.baja.email.BIncomingAccount#deliveryPolicy
  */
  public BDeliveryPolicy getDeliveryPolicy()
  { 
    return (BDeliveryPolicy) get(deliveryPolicy);
  }

 /**
  * Sets the deliveryPolicy for incoming emails.
  * 
  * @see javax.baja.email.BIncomingAccount#deliveryPolicy
  */
  public void setDeliveryPolicy(BDeliveryPolicy deliveryPolicy)
  {
    set(BIncomingAccount.deliveryPolicy, deliveryPolicy, null);
  }
    
 /** 
  * Fired for each received email.
  */
  public final static Topic received = newTopic(0, null);
  
 /** 
  * @see #received
  */
  public void fireReceived(BEmail v)
  { 
    fire(received, v, null);
  }
  
  public final static Type TYPE = Sys.loadType( BIncomingAccount.class);
  private final static BIcon icon = BIcon.std( "inbox.png");
  
 /** 
  * @see javax.baja.sys.BObject#getType
  */
  public Type getType() { return TYPE; }

 /** 
  * @see javax.baja.sys.BObject#getIcon
  */
  public BIcon getIcon() { return icon; }

 /**
  * Polls for new messages.  If there are any, this method fires 
  * the received topic for each message and then applies the 
  * delivery policy to the source message.
  */
  public void poll()
    throws Exception
  {
    Folder folder = getInbox();
    // Opened writable because the loop below sets DELETED or SEEN flags on each message.
    folder.open(Folder.READ_WRITE);
    if (folder.getMessageCount() == 0)
    {
      // An empty inbox has nothing to expunge, so it is closed without expunging and no topic
      // fires; the store's connection is closed with it.
      folder.close(false);
      folder.getStore().close();
      return;
    }
    
    BEmailService.log.trace(
      "BIncomingAccount just received "+folder.getMessageCount()+" email(s).");
    
    // Envelope, flags and the X-Mailer header are fetched for all messages in one batch, so
    // reading each subject does not need its own server round trip.
    Message[] msg = folder.getMessages();
    FetchProfile profile = new FetchProfile();
    profile.add(FetchProfile.Item.ENVELOPE);
    profile.add(FetchProfile.Item.FLAGS);
    profile.add("X-Mailer");
    
    folder.fetch(msg, profile);  
    
    String id;
    for (int i=0; i<msg.length; i++)
    { 
      Message m = msg[i];    
      // Reset for every message, so the error log shows "?" rather than the previous subject when
      // getSubject itself throws.
      id = "?";
      try
      {
        id = m.getSubject();
        fireReceived(EmailUtil.fromMessage(m));
      }
      catch(Exception e) 
      {
        e.printStackTrace();
        if(getService() != null)
          BEmailService.log.error("BIncomingAccount could not process message: "+id, e);
      }
      
      // The policy is applied even when conversion or firing failed, so a message that cannot be
      // processed is still deleted or flagged instead of being handled again on the next poll.
      if (getDeliveryPolicy() == BDeliveryPolicy.delete)
        m.setFlag(Flags.Flag.DELETED, true);
      else if (getDeliveryPolicy() == BDeliveryPolicy.markAsRead)
        m.setFlag(Flags.Flag.SEEN, true);
      else if (getDeliveryPolicy() == BDeliveryPolicy.markAsUnread)
        m.setFlag(Flags.Flag.SEEN, false);
    }
    
   // expunge deleted messages only on the delete policy
    if (getDeliveryPolicy() == BDeliveryPolicy.delete)
      folder.close(true);
    else
      folder.close(false);
    folder.getStore().close();
  }
  
  /**
   * Connects to the store and returns its INBOX folder.
   * @throws IllegalStateException if the default folder or the inbox does not exist.
   */
  private final Folder getInbox()
    throws Exception
  { 
    // The protocol name from store() picks both the session and the store, so they always agree.
    Session session = mailPlatformHandler.getIncomingSession(this, store());
    Store st = session.getStore(store());
    st.connect();
    
    Folder mailFolder = st.getDefaultFolder();
    if (mailFolder == null)
      throw new IllegalStateException("No default mail folder");
    Folder f = mailFolder.getFolder("INBOX");
    if (f == null)
      throw new IllegalStateException("No inbox folder.");
    return f;
  }
  
 /*
 * Returns the protocol string for the mail store.
 */
  private final String store()
  {
    // Maps the enum ordinal to the JavaMail protocol name; only the two ordinals BStore defines
    // are accepted, and any other throws.
    switch (getStore().getOrdinal())
    {
      case BStore.POP_3: return "pop3";
      case BStore.IMAP: return "imap";
      default: throw new IllegalStateException();
    }
  }
  
}
