/*
 * Converts mail messages between JavaMail and BEmail objects in both directions. fromMessage
 * copies the first sender, the TO recipients, date, subject and every header, and flattens the
 * content recursively through extractContent into a list whose first part becomes the body and
 * whose later parts become attachments. toMessage builds a CustomMimeMessage and gives it either a
 * single body or a multipart with the body first and the attachments after. Each part's content
 * goes through a DataHandler that is chosen and set by reflection, because either of two
 * activation DataHandler classes may be present. CustomMimeMessage keeps the BEmail so that a
 * configured Message-ID header can seed the generated message ID.
 */
package com.tridium.email;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.activation.DataHandler;
import javax.baja.email.BBlobPart;
import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BEmailHeader;
import javax.baja.email.BEmailPart;
import javax.baja.email.BEmailService;
import javax.baja.email.BTextPart;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBlob;
import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Convertes between Javamail and Baja emails.
 *
 *
 */
public abstract class EmailUtil
{

/*
 EMail Content could be one of several types.

 String, InputStream, Multipart

 There is one BEmail content.
 There are multiple BEmailParts

 We extract all the content and generate a list of parts
 */

  public static BEmail fromMessage(Message m)
    throws Exception
  {

    // headers exposed on BEMail
    BEmail bm = new BEmail();

    // Only the first From address is kept; any further senders are dropped. Null address or
    // personal parts become empty strings; an empty From header leaves the sender unset.
    InternetAddress[] ia = (InternetAddress[])m.getFrom();
    if (ia != null && ia.length > 0)
      bm.setFrom(BEmailAddress.make(nullToEmpty(ia[0].getAddress()), nullToEmpty(ia[0].getPersonal())));

    // Only the TO recipients are read into the BEmail; makeRecipients turns a missing list into
    // the default empty list.
    bm.setTo(makeRecipients(m.getRecipients(Message.RecipientType.TO)));

    // A message with no sent date leaves the BEmail date at its default.
    Date date = m.getSentDate();
    if (date != null)
      bm.setDate(BAbsTime.make(date.getTime()));

    // A null subject is stored as an empty string.
    bm.setSubject(nullToEmpty(m.getSubject()));

        // Need to extract the content for multiparts.
        List parts = new ArrayList();
    // The top-level content type is passed on. Nested parts pass on only a binary content type, so
    // their text parts take the BTextPart default type.
    extractContent(parts, m.getContent(), "", m.getContentType());

    // If extraction found no parts, the body keeps its default value and there are no attachments.
    BEmailPart[] part = (BEmailPart[])parts.toArray(new BEmailPart[parts.size()]);
    if (part.length > 0)
      bm.setBody(part[0]);

    // Attachments
    if (part.length > 1)
      for (int i = 1; i < part.length; i++)
        bm.getAttachments().add(null, part[i]);

        // Headers
        for (Enumeration e = m.getAllHeaders(); e.hasMoreElements();)
        {
          // Every header is copied as a name and value pair, in message order, including headers
          // such as From and Subject that were already mapped above.
          Header h = (Header)e.nextElement();
          bm.getHeaders().addHeader(h.getName(), h.getValue());
        }

        return bm;
  }

  /**
   * Used for the subject, for text bodies, and as the charset suffix on text data handler content
   * types.
   */
  static final private String CHARSET = "utf-8";

  // Cached array component classes for the DataHandler constructor lookup
  static Class objectClass;
  static Class stringClass;

  /**
   * Requires a sender, because e.getFrom() is dereferenced without a check. When there are no
   * attachments, the body goes straight onto the message. Otherwise a MimeMultipart, whose default
   * subtype is mixed, holds the body followed by each attachment in order.
   */
  public static MimeMessage toMessage(BEmail e, Session session)
    throws Exception
  {
    // The custom subclass keeps e so that its updateMessageID, which JavaMail calls while the
    // message is being saved, can read the BEmail's Message-ID header.
    MimeMessage m = new CustomMimeMessage(e, session);

    m.setFrom(new InternetAddress(e.getFrom().getAddress(), e.getFrom().getPersonal()));
    m.addRecipients(Message.RecipientType.TO, toInternetAddresses(e.getTo().getAddresses()));
    m.addRecipients(Message.RecipientType.CC, toInternetAddresses(e.getCc().getAddresses()));
    m.addRecipients(Message.RecipientType.BCC, toInternetAddresses(e.getBcc().getAddresses()));

    m.setSubject(e.getSubject(), CHARSET);

    // A null date is replaced by the current time, so a sent message always carries a Date header.
    if (!e.getDate().isNull())
      m.setSentDate(new Date(e.getDate().getMillis()));
    else
      m.setSentDate(new Date(BAbsTime.now().getMillis()));

    BEmailPart[] parts = e.getAttachments().getParts();

    if (parts.length != 0)
    {
      Multipart multipart = new MimeMultipart();
      MimeBodyPart bpart = new MimeBodyPart();
      // put it in a mime part now.
      Object dataHandler = getDataHandler(e.getBody());
      if (dataHandler != null)
      {
        // Byte content is marked base64 and text content quoted-printable. The header tells
        // JavaMail which encoding to apply when it writes the part.
        if (isBlob(dataHandler))
          bpart.setHeader("Content-Transfer-Encoding", "base64");
        else
          bpart.setHeader("Content-Transfer-Encoding", "quoted-printable");
        // This goes through reflection because the handler may belong to either activation
        // package, and MimeBodyPart's setDataHandler overload must match that type.
        setDataHandler(bpart, dataHandler);
      }
      else
      {
        String mime = e.getBody().getMimeType();
        if (mime.startsWith("text/"))
        {
          bpart.setHeader("Content-Transfer-Encoding", "quoted-printable");
          bpart.setText(e.getBody().toString(), CHARSET);
        }
        else
          throw new IllegalArgumentException("Unsupported mime type: " + e.getBody().getMimeType());
      }
      multipart.addBodyPart(bpart);

      for (int i = 0; i < parts.length; i++)
      {
        bpart = new MimeBodyPart();
        // The attachment keeps the file name from its BEmail part.
        bpart.setFileName(parts[i].getFileName());
        String mime = parts[i].getMimeType();
        dataHandler = getDataHandler(parts[i]);
        if (dataHandler != null)
        {
          if (isBlob(dataHandler))
            bpart.setHeader("Content-Transfer-Encoding", "base64");
          else
            bpart.setHeader("Content-Transfer-Encoding", "quoted-printable");
          setDataHandler(bpart, dataHandler);
        }
        else if (mime.startsWith("text/"))
        {
          bpart.setHeader("Content-Transfer-Encoding", "quoted-printable");
          bpart.setText(parts[i].toString(), CHARSET);
        }
        else
          throw new IllegalArgumentException("Unsupported mime type: " + mime);
        multipart.addBodyPart(bpart);
      }
      m.setContent(multipart);
    }
    // we have an email with no attachments
    else
    {
      Object dataHandler = getDataHandler(e.getBody());
      if (dataHandler != null)
      {
        if (isBlob(dataHandler))
          m.setHeader("Content-Transfer-Encoding", "base64");
        else
          m.setHeader("Content-Transfer-Encoding", "quoted-printable");
        setDataHandler(m, dataHandler);
      }
      else
      {
        String mime = e.getBody().getMimeType();
        if (mime.startsWith("text/"))
        {
          m.setHeader("Content-Transfer-Encoding", "quoted-printable");
          m.setText(e.getBody().toString(), CHARSET);
        }
        else
          throw new IllegalArgumentException("Unsupported mime type: " +
                                             e.getBody().getMimeType());
      }
    }

    // Headers
    BEmailHeader[] headers = e.getHeaders().getHeaders();
    // The BEmail's own headers are appended last, in array order, with addHeader.
    for (int i = 0; i < headers.length; i++)
      m.addHeader(headers[i].getHeaderName(), headers[i].getValue());

    return m;
  }

  /**
   * Tries the javax.activation type first and the other DataHandler class second. For the first
   * class that the handler is an instance of, it invokes the part's setDataHandler overload that
   * takes that class. If neither class matches, it throws IllegalArgumentException.
   */
  private static final void setDataHandler(Part part, Object dataHandler)
    throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
  {
    // There are two versions the DataHandler running in the system. Use the one required by
    // Mail.
    Method method =
      getSetDataHandlerMethod("javax.activation.DataHandler", part, dataHandler);
    if (method == null)
      method = getSetDataHandlerMethod("com.tridium.activation.DataHandler", part, dataHandler);

    if (method != null)
      method.invoke(part, new Object[] { dataHandler });
    else
      throw new IllegalArgumentException("dataHandler is not a DataHandler");
  }

  /**
   * Returns null when the named class cannot be loaded, including when loading fails with
   * NoClassDefFoundError, and also when the handler is not an instance of that class.
   * NoSuchMethodException propagates if the part has no setDataHandler taking that class.
   */
  private static final Method getSetDataHandlerMethod(String s, Part part, Object dataHandler)
    throws NoSuchMethodException
  {
    try
    {
      Class dc = Class.forName(s);
      if (dc.isAssignableFrom(dataHandler.getClass()))
        return part.getClass().getMethod("setDataHandler", new Class[] { dc });
      else
        return null;
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
    catch (NoClassDefFoundError err)
    {
      return null;
    }
  }

  /*
   DataHandlers for Javamenow and SE Mail
  */

  private static class TextDataHandlerMe
    extends DataHandler
  {
    /**
     * Writes the String content directly as UTF-8 bytes, so the charset matches the
     * ";charset=utf-8" added in getDataHandler, and no content handler has to be looked up for the
     * MIME type.
     */
    public void writeTo(OutputStream out)
      throws IOException
    {
      // getContent returns the object given to the constructor; getDataHandler builds text
      // handlers only from BTextPart text.
      out.write(((String)getContent()).getBytes("utf-8"));
    }

    public TextDataHandlerMe(Object obj, String s)
    {
      super(obj, s);
    }
  }

  /**
   * Has the same UTF-8 writing as TextDataHandlerMe, but extends the other activation DataHandler
   * base.
   */
  private static class TextDataHandlerSe
    extends com.tridium.activation.DataHandler
  {
    public void writeTo(OutputStream out)
      throws IOException
    {
      out.write(((String)getContent()).getBytes("utf-8"));
    }

    public TextDataHandlerSe(Object obj, String s)
    {
      super(obj, s);
    }
  }

  private static class BlobDataHandlerMe
    extends DataHandler
  {
    public void writeTo(OutputStream out)
      throws IOException
    {
      // The raw bytes are written unchanged; base64 is applied by the mail layer according to the
      // transfer-encoding header set in toMessage.
      out.write((byte[])getContent());
    }

    public BlobDataHandlerMe(Object obj, String s)
    {
      super(obj, s);
    }
  }

  /**
   * Has the same byte writing as BlobDataHandlerMe, for the other activation base class.
   */
  private static class BlobDataHandlerSe
    extends com.tridium.activation.DataHandler
  {
    public void writeTo(OutputStream out)
      throws IOException
    {
      out.write((byte[])getContent());
    }

    public BlobDataHandlerSe(Object obj, String s)
    {
      super(obj, s);
    }
  }

  /**
   * Creates the named handler class through its (Object, String) constructor, with args in that
   * order.
   */
  private static final Object getDataHandlerInstance(String handler, Object args[])
    throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
  {
        if (args.length != 2)
            throw new IllegalArgumentException("DataHandler constructors have exactly two arguments, both strings");
    Class c = Class.forName(handler);
        // classFor with false returns the component type, so "[Ljava.lang.Object;" yields Object
        // and "[Ljava.lang.String;" yields String. Each is stored in its static field on first use
        // and reused after that.
        return c.getConstructor(new Class[] { objectClass != null ? objectClass : (objectClass = classFor("[Ljava.lang.Object;", false)),
                                              stringClass != null ? stringClass : (stringClass = classFor("[Ljava.lang.String;", false)) }).newInstance(args);
    }

  /*
   * Instance the correct data handler corresponding to the support javamenow or standard activation.
   */
  private static final Object getDataHandler(BEmailPart part)
    throws Exception
  {
    // We are either using javamenow or standard Javamail. The implementations have
    // completly different names, so we need to use reflection to discover. Check
    // to see if javax.activation is available.
    boolean javaxActivation = false;
    try
    {
      // The check runs on every call. Any exception while loading leaves javaxActivation false,
      // which selects the Se handler classes.
      Class.forName("javax.activation.DataHandler");
      javaxActivation = true;
    }
    catch (Exception e) {}

    BEmailService.log.trace("Using " + (javaxActivation ? "javax.activation" : "com.tridium.activation"));

    if (part instanceof BTextPart)
    {
      String string = ((BTextPart)part).getText();

      // The charset is appended to the part's type; for example, "text/plain" becomes
      // "text/plain;charset=utf-8".
      Object[] args = new Object[] { string, part.getMimeType() + ";charset=" + CHARSET };
      if (javaxActivation)
        return getDataHandlerInstance("com.tridium.email.EmailUtil$TextDataHandlerMe", args);
      else
        return getDataHandlerInstance("com.tridium.email.EmailUtil$TextDataHandlerSe", args);
    }
    else if (part instanceof BBlobPart)
    {
      byte[] bytes = ((BBlobPart)part).getBlob().copyBytes();

      Object[] args = new Object[] { bytes, part.getMimeType() };
      if (javaxActivation)
        return getDataHandlerInstance("com.tridium.email.EmailUtil$BlobDataHandlerMe", args);
      else
        return getDataHandlerInstance("com.tridium.email.EmailUtil$BlobDataHandlerSe", args);
    }
    // Any other part type returns null, and the callers then fall back to setText for "text/" MIME
    // types.
    return null;
  }

  /**
   * Matches by class name, so a class that is not present answers false instead of throwing.
   */
  private static final boolean isInstanceOf(Object o, String s)
  {
    try
    {
      Class c = Class.forName(s);
      return c.isAssignableFrom(o.getClass());
    }
    catch (ClassNotFoundException e) { }
    catch (NoClassDefFoundError err) { }
    return false;
  }

  private static final boolean isBlob(Object dataHandler)
  {
    // Only handlers built from a BBlobPart count as blobs; every other handler gets
    // quoted-printable.
    return (isInstanceOf(dataHandler, "com.tridium.email.EmailUtil$BlobDataHandlerMe") ||
            isInstanceOf(dataHandler, "com.tridium.email.EmailUtil$BlobDataHandlerSe"));
  }

  /**
   * Builds one InternetAddress per entry, in the same order; an empty input gives an empty array.
   */
  private static final InternetAddress[] toInternetAddresses(BEmailAddress[] a)
    throws Exception
  {
    InternetAddress[] ia = new InternetAddress[a.length];
    for (int i = 0; i < a.length; i++)
      ia[i] = new InternetAddress(a[i].getAddress(), a[i].getPersonal());

    return ia;
  }

  /**
   * Adds parts to the list in place. A String becomes a BTextPart, an InputStream becomes a
   * BBlobPart, and a MimeMultipart recurses into each body part, so nested multiparts are
   * flattened depth-first in document order. Any other content type throws IllegalStateException.
   */
  private static final void extractContent(List parts, Object content, String contentName, String contentType)
    throws Exception
  {
    if (content instanceof String)
    {
      // With no content type, BTextPart uses its own default MIME type.
      if (contentType == null)
        parts.add(new BTextPart(nullToEmpty(contentName), (String)content));
      else
        parts.add(new BTextPart(nullToEmpty(contentName), (String)content, contentType));
    }
    else if (content instanceof InputStream)
    {
      InputStream inputStream = (InputStream)content;

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads in chunks of up to 1024 bytes until read returns -1. For example, a 2500-byte stream
      // might arrive as 1024, 1024 and 452 bytes, all appended to out.
      byte[] b = new byte[1024];
      int count = inputStream.read(b);
      while (count != -1)
      {
        out.write(b, 0, count);
        count = inputStream.read(b);
      }
      BBlobPart blobPart = new BBlobPart(nullToEmpty(contentName), BBlob.make(out.toByteArray()));
      // The part keeps the content type it came with, so it is sent again as the same type.
      if (contentType != null)
        blobPart.setMimeType(contentType);
      parts.add(blobPart);
    }
    else if (content instanceof MimeMultipart)
    {
      MimeMultipart mp = (MimeMultipart)content;
      for (int j = 0; j < mp.getCount(); j++)
      {
        // The cast requires every child of the multipart to be a MimeBodyPart.
        MimeBodyPart mpart = (MimeBodyPart)mp.getBodyPart(j);
        // The nested part's file name becomes its name, which may be null; nullToEmpty turns that
        // into "". Only binary content passes its content type on.
        Object partContent = mpart.getContent();
        extractContent(parts, partContent, mpart.getFileName(),
          (partContent instanceof InputStream) ? mpart.getContentType() : null);
      }
    }
    else
    {
      throw new IllegalStateException(
        "Could not decode message content of type " + content.getClass()
                                                                .getName());
    }
  }

  private static final BEmailAddressList makeRecipients(Address[] a)
  {
    // No recipients of this type gives the default list instead of an empty array.
    if (a == null)
      return BEmailAddressList.DEFAULT;

    // The cast requires the Address array to be an InternetAddress array. Null address or personal
    // values become empty strings.
    InternetAddress[] ia = (InternetAddress[])a;
    BEmailAddress[] ba = new BEmailAddress[ia.length];
    for (int i = 0; i < ia.length; i++)
      ba[i] = BEmailAddress.make(nullToEmpty(ia[i].getAddress()), nullToEmpty(ia[i].getPersonal()));
    return BEmailAddressList.make(ba);
  }

  private static final String nullToEmpty(String s)
  {
    return s == null ? "" : s;
  }

  // Loads the named class; unless asArray is set, returns its component type.
  static Class classFor(String name, boolean asArray)
  {
    try
    {
      Class c = Class.forName(name);
      return asArray ? c : c.getComponentType();
    }
    catch (ClassNotFoundException e)
    {
      // A missing class is rethrown as an error, so callers that only catch ClassNotFoundException
      // do not catch it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Replaces JavaMail's generated Message-ID only when the BEmail carries a Message-ID header;
   * otherwise the default ID is kept.
   */
  private static class CustomMimeMessage
    extends MimeMessage
  {
    protected void updateMessageID() throws MessagingException
    {
      BEmailHeader[] headers = mail.getHeaders().getHeader("Message-ID");
      if (headers.length > 0)
      {
        // Build the Message-ID from the configured header value, the local
        // address and the current time.
        InternetAddress from = InternetAddress.getLocalAddress(session);
        String fromAddr = (from != null) ?
                          from.getAddress() : "user@localhost";

        StringBuffer sb = new StringBuffer();
        sb.append("<");
        // Only the first Message-ID header is used when several exist.
        sb.append(headers[0].getValue());
        sb.append(".");
        sb.append(fromAddr);
        sb.append("." + System.currentTimeMillis());
        sb.append(">");

        this.setHeader("Message-ID", sb.toString());
      }
      else
      {
        super.updateMessageID();
      }
    }

    /**
     * Set in the constructor, before JavaMail can call updateMessageID during a save.
     */
    BEmail mail;

    public CustomMimeMessage(BEmail email, Session session)
    {
      super(session);
      mail = email;
    }
  }

}
