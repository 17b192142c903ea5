package javax.baja.email;

import com.tridium.email.EmailUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.baja.file.BFileSystem;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.FilePath;
import javax.baja.io.ValueDocDecoder;
import javax.baja.io.ValueDocEncoder;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;
import javax.baja.util.Queue;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;

/**
 * Represents an outbound (SMTP protocol) email account. 
 *
 * @see javax.baja.email.BTransport
 */
public class BOutgoingAccount
  extends BEmailAccount
{
 /**
  * Integer representing the port.  Default is 25.  Min Value: -1.
  */ 
  public final static Property port = 
    newProperty(0, 25, BFacets.make(BFacets.MIN, BInteger.make(-1)));
  
 /** 
  * Normally SMTP
  * @see javax.baja.email.BTransport
  */
  public final static Property transport = 
    newProperty(0, BTransport.smtp, null);
  
 /**
  * The connection timeout.  Default is 10 seconds.
  */ 
  public final static Property connectionTimeout = 
    newProperty(0, BRelTime.makeSeconds(10), null);
  
 /** 
  * Whether the email server requires SMTP authentication.
  */
  public final static Property useAuthentication = 
    newProperty(0, false, null);

 /**
  * The address used as sender of emails that have no sender set.
  */
  public final static Property replyTo = newProperty(0, BEmailAddress.DEFAULT, null);
  
 /**
  * If true, outgoing emails are saved to disk until they 
  * have been sent.
  * <p>
  * If this is property is false, then emails will be queued in memory.
  */
  public final static Property persistent =
    newProperty(0, false, null);
  
 /**
  * The persistence directory Ord
  */
  public final static Property persistenceDirectory =
    newProperty(0, BOrd.make("file:^email"), null);
  
 /** 
  * If true, emails are queued even while the account is disabled
  * or not operational.  Default is false.
  */
  public final static Property allowDisabledQueueing =
    newProperty(0, false, null);
  
 /** 
  * Current queue size.  
  */
  public final static Property queueSize =
    newProperty(3, 0, null);
  
 /** 
  * Maximum queue size.  
  */
  public final static Property maxQueueSize =
    newProperty(0, 100, BFacets.make(BFacets.MIN, BInteger.make(1)));

 /**
  * The number of emails sent since the last reset.  It is reset
  * at midnight or when resetNumberSent is invoked.
  */
  public final static Property numberSent =
    newProperty(3, 0, null);
  
 /** 
  * The number of emails allowed per day.  Once this number is reached,
  * further emails are discarded and the queue is cleared.
  */
  public final static Property maxSendablePerDay =
    newProperty(0, 100, BFacets.make(BFacets.MIN, BInteger.make(1)));
  
 /**
  * The number of emails discarded.  It is reset at midnight or 
  * when resetNumberSent is invoked.
  */
  public final static Property numberDiscarded =
    newProperty(3, 0, null);
  
 /**
  * The time of the last email discarded.
  */
  public final static Property lastDiscard =
    newProperty(1, BAbsTime.DEFAULT, null);
  
  /**
   * The cause of the last email discarded.  This value is empty by default.
   */
   public final static Property lastDiscardCause =
     newProperty(1, "", null);
  
 /** 
  * Send an email.
  */
  public final static Action send =
    newAction(0, new BEmail(), null);

 /** 
  * @see #send
  */
  public void send(javax.baja.email.BEmail v)
  { 
    invoke(send, v, null);
  }
  
 /** 
  * Clear the outbound queue.
  */
  public final static Action clearQueue =
    newAction(0, null);

 /** 
  * @see #clearQueue
  */
  public void clearQueue()
  { 
    invoke(clearQueue, null, null);
  }

 /**  
  * Reset NumberSent
  */
  public final static Action resetNumberSent =
    newAction(0, null);

 /** 
  * @see #resetNumberSent
  */
  public void resetNumberSent()
  { 
    invoke(resetNumberSent, null, null);
  }
  
  public final static Type TYPE = Sys.loadType(BOutgoingAccount.class);
  private final static BIcon icon = BIcon.std("outbox.png");

 /**
  * @see javax.baja.sys.BObject#getType
  */
  public Type getType() { return TYPE; }

 /**
  * Returns a special icon.
  *
  * @see javax.baja.sys.BObject#getIcon
  */
  public BIcon getIcon() { return icon; }

 /**
  * @see javax.baja.email.BTransport
  */
  public BTransport getTransport() { return (BTransport)get(transport); }

 /**
  * @see javax.baja.email.BTransport
  */
  public void setTransport(BTransport v) { set(transport, v, null); }

 /**
  * @see javax.baja.email.BOutgoingAccount#connectionTimeout
  */
  public BRelTime getConnectionTimeout() { return (BRelTime)get(connectionTimeout); }

 /**
  * @see javax.baja.email.BOutgoingAccount#connectionTimeout
  */
  public void setConnectionTimeout(BRelTime v) { set(connectionTimeout, v, null); }

 /** 
  * @see javax.baja.email.BOutgoingAccount#useAuthentication
  */
  public boolean getUseAuthentication() { return getBoolean(useAuthentication); }

 /** 
  * @see javax.baja.email.BOutgoingAccount#useAuthentication
  */
  public void setUseAuthentication(boolean v) { setBoolean(useAuthentication, v, null); }

 /**
  * Returns the default replyTo.
  */
  public BEmailAddress getReplyTo() { return (BEmailAddress)get(replyTo); }

 /**
  * Sets the default replyTo.
  */
  public void setReplyTo(BEmailAddress v) { set(replyTo, v, null); }
  
 /**
  * @see javax.baja.email.BOutgoingAccount#persistent
  */
  public boolean getPersistent()
  { 
    return getBoolean(persistent);
  }
  
 /**
  * @see javax.baja.email.BOutgoingAccount#persistent
  */
  public void setPersistent(boolean v)
  { 
    setBoolean(persistent, v, null);
  }
  
 /**
  * @see javax.baja.email.BOutgoingAccount#persistenceDirectory
  */
  public BOrd getPersistenceDirectory()
  { 
    return (BOrd)get(persistenceDirectory);
  }

 /**
  * @see javax.baja.email.BOutgoingAccount#persistenceDirectory
  */
  public void setPersistenceDirectory(BOrd v)
  { 
    set(persistenceDirectory, v, null);
  }

 /**
  * @see javax.baja.email.BOutgoingAccount#allowDisabledQueueing
  */
  public boolean getAllowDisabledQueueing()
  { 
    return getBoolean(allowDisabledQueueing);
  }
  
 /**
  * @see javax.baja.email.BOutgoingAccount#allowDisabledQueueing
  */
  public void setAllowDisabledQueueing(boolean v)
  { 
    setBoolean(allowDisabledQueueing, v, null);
  }

 /**
  * @see javax.baja.email.BOutgoingAccount#queueSize
  */
  public int getQueueSize()
  { 
    return getInt(queueSize);
  }
  
  /**
   * @see javax.baja.email.BOutgoingAccount#queueSize
   */
   public void setQueueSize(int v)
   { 
     setInt(queueSize, v, null);
   }  
   
 /**
  * @see javax.baja.email.BOutgoingAccount#maxQueueSize
  */
  public int getMaxQueueSize()
  { 
    return getInt(maxQueueSize);
  }

 /**
  * @see javax.baja.email.BOutgoingAccount#maxQueueSize
  */
  public void setMaxQueueSize(int max)
  { 
    setInt(maxQueueSize, max, null);
  }

 /**
  * Returns the current number of emails sent 
  * @see javax.baja.email.BOutgoingAccount#numberSent
  */
  public int getNumberSent()
  { 
    return getInt(numberSent);
  }
  
 /**
  * Sets the current number of emails sent
  * @see javax.baja.email.BOutgoingAccount#numberSent
  */
  public void setNumberSent(int number)
  { 
    setInt(numberSent, number, null);
  }
  
 /**
  * Returns the number of emails allowed per day.
  * @see javax.baja.email.BOutgoingAccount#maxSendablePerDay
  */
  public int getMaxSendablePerDay()
  { 
    return getInt(maxSendablePerDay);
  }

 /**
  * Sets the number of emails allowed per day.
  * @see javax.baja.email.BOutgoingAccount#maxSendablePerDay
  */
  public void setMaxSendablePerDay(int max)
  { 
    setInt(maxSendablePerDay, max, null);
  }

 /**
  * Returns the number of emails discarded.
  * @see javax.baja.email.BOutgoingAccount#numberDiscarded
  */
  public int getNumberDiscarded()
  { 
    return getInt(numberDiscarded);
  }

 /**
  * Sets the number of emails discarded.
  * @see javax.baja.email.BOutgoingAccount#numberDiscarded
  */
  public void setNumberDiscarded(int number)
  { 
    setInt(numberDiscarded, number, null);
  }
  
 /**
  * Returns the last discarded time stamp
  */
  public BAbsTime getLastDiscard()
  { return (BAbsTime)get(lastDiscard); }

 /**
  * Sets the last discarded time stamp
  */
  public void setLastDiscard(BAbsTime v)
  { set(lastDiscard, v, null); }

 /**
  * Returns the cause for the most recent email(s) discarded.
  */
  public String getLastDiscardCause()
  { 
    return getString(lastDiscardCause);
  }
  
 /**
  * Sets the cause for the most recent email(s) discarded.
  */
  public void setLastDiscardCause(String cause)
  { 
    setString(lastDiscardCause, cause, null);
  }

 /**
  * Initializes the queue size and schedules the midnight reset.
  * 
  * @see javax.baja.sys.BComponent#started
  */
  public void started()
    throws Exception
  {
    super.started();
    if (getPersistent())
    { 
      synchronized(this)
      { 
        // With persistence, the queue size is the number of files in the directory, so emails left
        // on disk from an earlier run count as queued.
        setQueueSize(dirFile().listFiles().length);
      }
    }
    else
    { 
      setQueueSize(q.size());
    }  
    // Remembered so a later change of persistenceDirectory knows which directory to move files
    // out of.
    oldPersistenceDirectory = getPersistenceDirectory();
    // Starts the daily schedule that resets numberSent and numberDiscarded.
    ticket = midnight();
  }

 /**
  * @see javax.baja.sys.BComponent#changed
  */
  public void changed(Property prop, Context cx)
  { 
    super.changed(prop, cx);
    // Changes made before the component runs move no files and no queued emails.
    if (!isRunning()) return;
    if (prop.equals(persistent))
    { 
      try
      {
        // Switching modes with an empty queue has nothing to move.
        if (getQueueSize() > 0)
        {  
          if (getPersistent())
          {           
           // files did not exist on memory queue, so write them
            // Each in-memory email is written to its own UUID-named file; the count is unchanged,
            // so queueSize stays valid.
            while(!q.isEmpty())
            {  
              File emailFile = null;
              synchronized(this)
              { 
                emailFile = new File(dirFile(), BUuid.make().toString()+".xml");
              }
              BEmail m = (BEmail)q.dequeue();
              ValueDocEncoder e = new ValueDocEncoder(emailFile);
              e.encodeDocument(m);
            }          
           // just start accessing the new dir
            oldPersistenceDirectory = getPersistenceDirectory();
          }
          else
          {  
          // copy files to memory, and delete existing
            BEmailService service = getService();
            // Each file is decoded into the memory queue and then deleted; a file that cannot be
            // deleted is kept in undeletable for retry.
            File[] list = dirFile().listFiles();
            for(int i=0; i<list.length; i++)
            {
              ValueDocDecoder d = new ValueDocDecoder(list[i]);
              BEmail m = (BEmail)d.decodeDocument();
              q.enqueue(m);
              deleteFile(list[i], service);
            }
          }
        }      
      }
      catch(Exception e)
      { 
        BEmailService.log.error(
          "BOutgoingAccount unable to set switch Email Directory", e);
      }
    }
    // setDirFile creates the new directory and replaces the cached one before any files are copied
    // into it.
    if (prop.equals(persistenceDirectory))
    { 
      try
      { 
        setDirFile();
        if (getPersistent() && getQueueSize() > 0)
        { 
          File[] list = getDirFile(oldPersistenceDirectory).listFiles();                    
          BEmailService service = getService();
          for(int i=0; i<list.length; i++)
          { 
            // Each file keeps its name in the new directory. The old file is deleted in finally
            // even when the copy fails, so an unreadable email is dropped, not retried.
            try
            { 
              String name = list[i].getName();
              ValueDocDecoder d = new ValueDocDecoder(list[i]);
              BEmail m = (BEmail)d.decodeDocument();                
              File newFile = new File(dirFile(), name);
              ValueDocEncoder e = new ValueDocEncoder(newFile);
              e.encodeDocument(m);
            }
            catch(Exception e)
            { 
              BEmailService.log.error(
                "BOutgoingAccount unable to move email Persistence Location", e);
            }
            finally { deleteFile(list[i], service); }
          }    
        }
        oldPersistenceDirectory = getPersistenceDirectory();
      }
      catch(IOException e)
      { 
        BEmailService.log.error(
          "BOutgoingAccount unable to set persistant Email Directory", e);
      }
    }
  }

 /** 
  * Polls the queue, then retries deleting undeletable files.
  * @see #pollQueue
  * @see #pollUndeletables
  */
  public void poll()
    throws Exception
  {
    // Sending runs first, so files that the send just failed to delete are retried in the same
    // poll.
    pollQueue();
    pollUndeletables();
  }
  /**
   * Attempts again to delete files that could not be 
   * deleted before.
   */
  public void pollUndeletables()
  { 
    if (undeletable.size() > 0)
    { 
      BEmailService service = getService();
      // Copied to an array because deleteFile removes entries from the set while this loop runs.
      Object[] list = undeletable.toArray();
      for(int i=0; i<list.length; i++)
        deleteFile((File)list[i], service);
    }
  }
 /** 
  * Sends the queued emails.
  */
  public void pollQueue()
    throws Exception
  {
    BEmailService.log.trace("BOutgoingAccount poll start");
    if (getPersistent())
    {      
      // In persistent mode the queueSize counter decides, so the directory is not listed when the
      // counter is zero.
      if (getQueueSize() == 0) return;
    }
    else if (q.isEmpty()) return;
    // Once the daily limit is reached, the whole queue is dropped instead of held until the
    // midnight reset.
    if (getNumberSent() >= getMaxSendablePerDay())
    {
      if(getService() != null)
        BEmailService.log.error(
          "BOutgoingAccount has already sent too many, ignoring poll request and clearing queue.");
      doClearQueue();
      return;
    }
    Session session = mailPlatformHandler.getOutgoingSession(this);
    session.setDebug(getDebug());
    session.setDebugOut(System.out);
    
    // The protocol name is fixed as "smtp" here.
    Transport transport = session.getTransport("smtp");
    
    // One connection per poll; every queued email in this poll is sent over it.
    transport.connect();
    if (getPersistent())
      dequeueDisk(transport, session);
    else
      dequeueMemory(transport, session);    
    transport.close();
  }  

 /**
  * Executed from the `send` action.
  */
  public void doSend(BEmail m, Context cx)
  { 
    // An email dropped while disabled is counted as discarded but logged only at trace level.
    if (!getAllowDisabledQueueing())
    { 
      if (!getEnabled() || !isOperational())
      { 
        addDiscarded("BOutgoingAccount queue disabled, discarding email.", null, 1, false);
        return;
      }
    }
    // The full-queue check runs before the daily-limit check, so a full queue is reported as full
    // even when the limit is also reached.
    if (getQueueSize() >= getMaxQueueSize())
    { 
      addDiscarded("BOutgoingAccount queue is full, discarding email.");
      return;
    }
    if (getNumberSent() >= getMaxSendablePerDay())
    {  
      addDiscarded("BOutgoingAccount has already sent too many, discarding email and clearing queue.");
      doClearQueue();
      return;
    } 
    // An email without a sender gets replyTo as its sender; this changes the email object passed
    // in.
    if (m.getFrom().equals(BEmailAddress.DEFAULT))
      m.setFrom(getReplyTo());        
    try
    { 
      File emailFile = null;
      if (getPersistent())
      { 
        synchronized(this)
        { 
          // A fresh UUID name per email keeps queued files from overwriting each other.
          emailFile = new File(dirFile(), BUuid.make().toString()+".xml");
        }
        ValueDocEncoder e = new ValueDocEncoder(emailFile);
        e.encodeDocument(m);
        synchronized(this)
        { 
          // Recounted from the directory instead of incremented, so files left over from failed
          // deletes are counted too.
          setQueueSize(dirFile().listFiles().length);
        }
      }
      else
      { 
        q.enqueue(m);
        setQueueSize(q.size());
      }
      BEmailService.log.trace("BOutgoingAccount has just enqueued an email for delivery.");
    }
    catch(Exception e)
    {
      e.printStackTrace();
      addDiscarded("BOutgoingAccount could not enqueue email", e);
    }
  }
  
 /**
  * Executed from the `clearQueue` action.
  */
  public void doClearQueue()
  { 
    BEmailService service = getService();
    // Taken before clearing, because the queue size is what gets reported as discarded.
    int numberDiscarded = getQueueSize();    
    if (getPersistent() && getQueueSize() > 0)
    {         
      try
      { 
        File[] list = dirFile().listFiles();
        for(int i=0; i<list.length; i++)
          deleteFile(list[i], service);
      }
      catch(Exception e)
      { 
        e.printStackTrace();
        if(service != null)
          BEmailService.log.error("BOutgoingAccount could not clear queue: ", e);
        --numberDiscarded;
      }
    }
    else q.clear();
    if (numberDiscarded > 0)
    { 
      addDiscarded("BOutgoingAccount queue cleared.", null, numberDiscarded, false);
    }
    // Reset to zero even if some files could not be deleted.
    setQueueSize(0);
  }
  
 /**
  * Executed from the `resetNumberSent` action or the midnight schedule.
  */
  public void doResetNumberSent()
  { 
    // Cancels the pending schedule first, so a manual reset does not leave two midnight timers
    // running.
    ticket.cancel();
    ticket = midnight();
    setNumberSent(0);
    setNumberDiscarded(0);
  }

 /**
  * Returns the dir file for the persistence directory property
  */
  private final File dirFile()
    throws IOException
  { 
    // Resolved on first use and cached; only setDirFile replaces it, when the directory property
    // changes.
    if (dirFile == null)
      return setDirFile();
    else
      return dirFile;
  }
  
  /**
   * Sets the dir file for the persistence directory property.
   * Creates the directory if it does not yet exist.
   */
  private final File setDirFile()
    throws IOException
  { 
    BOrd ord = getPersistenceDirectory();
    BFileSystem fs = BFileSystem.INSTANCE;
    // makeDir creates the directory if needed. The ord's first element must be a FilePath on a
    // local store, or the casts throw.
    return dirFile = ((BLocalFileStore)fs.makeDir(
      (FilePath)ord.parse()[0]).getStore()).getLocalFile();
  }
  
 /** Gets the dir file for an arbitrary ord */
  private final File getDirFile(BOrd ord)
    throws IOException
  { 
    BFileSystem fs = BFileSystem.INSTANCE;
    return ((BLocalFileStore)fs.makeDir(
      (FilePath)ord.parse()[0]).getStore()).getLocalFile();
  }

  private final void dequeueDisk(Transport transport, Session session)
    throws Exception
  { 
    BEmailService service = getService();
    File[] list = dirFile().listFiles();
    // oldest files first
    Arrays.sort(list, new Comparator()
    { 
      public final int compare(Object a, Object b)
      { 
        File eA = (File)a;
        File eB = (File)b;
        // Ascending by modification time. Arrays.sort on objects is stable, so files with equal
        // times keep their listing order.
        return Long.compare(eA.lastModified(), eB.lastModified());
      }
    });
    int processed = 0;
    for(int i=0; i<list.length; i++)
    { 
      // The limit is checked before every send; reaching it partway through a batch clears the
      // rest of the queue.
      if (getNumberSent() >= getMaxSendablePerDay())
      { 
        if(service != null)
          BEmailService.log.error(
            "BOutgoingAccount has already sent too many, discarding email and clearing queue.");
        setQueueSize(list.length - i);
        doClearQueue();
        return;
      }
      try
      { 
        // Skipped files still reach the finally block, so their deletion is retried here.
        if (undeletable.contains(list[i])) continue;
        ValueDocDecoder d = new ValueDocDecoder(list[i]);
        BEmail bemail = (BEmail)d.decodeDocument();
        Message m = EmailUtil.toMessage(bemail, session);
        Address[] recipients = m.getAllRecipients();
        // An email with no recipients is counted as discarded and its file deleted; failed sends
        // are never retried.
        if (recipients == null || recipients.length == 0)
          throw new BajaRuntimeException("There must be at least one email address in the To, Cc, or Bcc fields.");    
        transport.sendMessage(m, recipients);
        setNumberSent(getNumberSent()+1);
        ++processed;
      }
      catch(Exception e)
      { 
        e.printStackTrace();
        addDiscarded("BOutgoingAccount could not dequeue persistent email", e);
      }
      finally { deleteFile(list[i], service); }
    }
    if (processed > 0)
      BEmailService.log.trace("BOutgoingAccount has just sent "+processed+" email(s).");
    // Recounted from the directory after the batch, so a file written by a send during the batch
    // stays queued; files still undeletable on disk are not counted.
    synchronized(this)
    { 
      setQueueSize(dirFile().listFiles(f -> !undeletable.contains(f)).length);
    }
  }
  
  private final void deleteFile(File f, BEmailService service)
  { 
    // A successful delete clears any earlier failure. A failed one is recorded once, and
    // deleteOnExit is requested once.
    if (f.delete())
    { 
      if (undeletable.contains(f)) 
        undeletable.remove(f);
    }
    else 
    { 
      if (!undeletable.contains(f))
      { 
        undeletable.add(f);
        f.deleteOnExit();
      }
    }
  }

  private final void dequeueMemory(Transport transport, Session session)
    throws Exception
  { 
    int processed = 0;
    while(!q.isEmpty())
    { 
      // Same per-send limit check as the disk path.
      if (getNumberSent() >= getMaxSendablePerDay())
      { 
        BEmailService.log.error("BOutgoingAccount has already sent too many, discarding email and clearing queue.");
        setQueueSize(q.size());
        doClearQueue();
        return;
      }      
      // Dequeued before the send, so an email that fails is lost, not requeued.
      BEmail bemail = (BEmail)q.dequeue();
      try
      { 
        Message m = EmailUtil.toMessage(bemail, session);
        Address[] recipients = m.getAllRecipients();
        if (recipients == null || recipients.length == 0)
          throw new BajaRuntimeException("There must be at least one email address in the To, Cc, or Bcc fields.");
        transport.sendMessage(m, recipients);
        setNumberSent(getNumberSent()+1);
        ++processed;
      }
      catch(Exception e)
      {          
        e.printStackTrace();
        addDiscarded("BOutgoingAccount could not dequeue in-memory email", e);
      }
    }
    if (processed > 0)
      BEmailService.log.trace("BOutgoingAccount has just sent "+processed+" email(s).");
    setQueueSize(0);
  }  

 /** 
  * Schedules the reset of the number sent at the next midnight.
  */
  private final Clock.Ticket midnight()
  { 
    // Fires at 00:00 of the next day, and doResetNumberSent schedules the one after that.
    return Clock.schedule(
      this, 
      BAbsTime.now().nextDay().timeOfDay(0,0,0,0),
      resetNumberSent, null);
  }
  public void addDiscarded(String msg)
  { 
    addDiscarded(msg, null);
  }
  public void addDiscarded(Exception err)
  { 
    addDiscarded(null, err);
  }
  public void addDiscarded(String msg, Exception err)
  { 
    addDiscarded(msg, err, 1, true);
  }
 /**
  * Adds n to the discarded count, records the time and cause of the
  * discard, and logs the cause as an error if printToLog is true,
  * otherwise as a trace.
  */
  public void addDiscarded(String msg, Exception err, int n, boolean printToLog)
  { 
    // Cause text is "msg: error message: cause message", with parts left out when absent. For
    // example, msg "queue full" with no error gives "queue full"; msg "A" with an error "B" caused
    // by "C" gives "A: B: C".
    setNumberDiscarded(getNumberDiscarded()+n);
    setLastDiscard(BAbsTime.now());
    StringBuffer b = new StringBuffer();
    if (msg != null && msg.length() > 0)
      b.append(msg);  
    if (msg != null && msg.length() > 0 && err != null)
      b.append(": ");
    if (err != null)
      b.append(err.getMessage());
    if (err != null && err.getCause() != null)
      b.append(": ").append(err.getCause().getMessage());
    setLastDiscardCause(b.toString());
    if (printToLog)
      BEmailService.log.error(b.toString(), err);
    else
      BEmailService.log.trace(b.toString());
  }
  
  private final void init() 
  { 
    // Called from the constructor, so the queue, the undeletable set and the cached directory
    // start empty on every instance.
    oldPersistenceDirectory = null;
    dirFile = null;
    q = new Queue();
    undeletable = new HashSet();
  }
  private BOrd oldPersistenceDirectory;
  private File dirFile;
  
 /**
  * Queued email is stored here for subsequent transport.
  * 
  */
  private Queue q;
  
 /**
  * Files that could not be deleted.  They are skipped when sending
  * and deletion is retried on each poll.
  */
  private Set undeletable;
  
 /**
  * Ticket for the reset of the number sent at midnight.
  */
  private Clock.Ticket ticket;
  
  
  /**
   * Constructor
   */
   public BOutgoingAccount()
   {
     init();
   }
       
}
