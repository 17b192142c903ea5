package com.tridium.email.alarm;

import com.tridium.alarm.user.BIUserAlarmRecipient;

import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BEmailService;
import javax.baja.email.BOutgoingAccount;
import javax.baja.email.BTextPart;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;

/**
 * Email alarm destination.
 */

public class BEmailRecipient
  extends BAlarmRecipient
  implements BIUserAlarmRecipient
{

////////////////////////////////////////////////////////////////
// Property "to"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>to</code> property.
   * The address to whom email alarms will be sent.
   * @see com.tridium.email.alarm.BEmailRecipient#getTo
   * @see com.tridium.email.alarm.BEmailRecipient#setTo
   */
  public static final Property to = newProperty(0, BEmailAddressList.DEFAULT, null);

  /**
   * Get the <code>to</code> property.
   * The address to whom email alarms will be sent.
   * @see com.tridium.email.alarm.BEmailRecipient#to
   */
  public BEmailAddressList getTo() { return (BEmailAddressList)get(to); }

  /**
   * Set the <code>to</code> property.
   * The address to whom email alarms will be sent.
   * @see com.tridium.email.alarm.BEmailRecipient#to
   */
  public void setTo(BEmailAddressList v) { set(to, v, null); }

////////////////////////////////////////////////////////////////
// Property "cc"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>cc</code> property.
   * If specified, a CC email alarm will be sent to this address.
   * @see com.tridium.email.alarm.BEmailRecipient#getCc
   * @see com.tridium.email.alarm.BEmailRecipient#setCc
   */
  public static final Property cc = newProperty(0, BEmailAddressList.DEFAULT, null);

  /**
   * Get the <code>cc</code> property.
   * If specified, a CC email alarm will be sent to this address.
   * @see com.tridium.email.alarm.BEmailRecipient#cc
   */
  public BEmailAddressList getCc() { return (BEmailAddressList)get(cc); }

  /**
   * Set the <code>cc</code> property.
   * If specified, a CC email alarm will be sent to this address.
   * @see com.tridium.email.alarm.BEmailRecipient#cc
   */
  public void setCc(BEmailAddressList v) { set(cc, v, null); }

////////////////////////////////////////////////////////////////
// Property "bcc"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>bcc</code> property.
   * If specified, a BCC email alarm will be sent to this address.
   * @see com.tridium.email.alarm.BEmailRecipient#getBcc
   * @see com.tridium.email.alarm.BEmailRecipient#setBcc
   */
  public static final Property bcc = newProperty(0, BEmailAddressList.DEFAULT, null);

  /**
   * Get the <code>bcc</code> property.
   * If specified, a BCC email alarm will be sent to this address.
   * @see com.tridium.email.alarm.BEmailRecipient#bcc
   */
  public BEmailAddressList getBcc() { return (BEmailAddressList)get(bcc); }

  /**
   * Set the <code>bcc</code> property.
   * If specified, a BCC email alarm will be sent to this address.
   * @see com.tridium.email.alarm.BEmailRecipient#bcc
   */
  public void setBcc(BEmailAddressList v) { set(bcc, v, null); }

////////////////////////////////////////////////////////////////
// Property "language"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>language</code> property.
   * Language used when formatting the email.  Use an empty string
   * to allow NRE to lookup the current language.
   * @see com.tridium.email.alarm.BEmailRecipient#getLanguage
   * @see com.tridium.email.alarm.BEmailRecipient#setLanguage
   */
  public static final Property language = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(6)));

  /**
   * Get the <code>language</code> property.
   * Language used when formatting the email.  Use an empty string
   * to allow NRE to lookup the current language.
   * @see com.tridium.email.alarm.BEmailRecipient#language
   */
  public String getLanguage() { return getString(language); }

  /**
   * Set the <code>language</code> property.
   * Language used when formatting the email.  Use an empty string
   * to allow NRE to lookup the current language.
   * @see com.tridium.email.alarm.BEmailRecipient#language
   */
  public void setLanguage(String v) { setString(language, v, null); }

////////////////////////////////////////////////////////////////
// Property "emailAccount"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>emailAccount</code> property.
   * The name of the outgoing email account to use in sending the email message.
   * The account must be in the email service.
   * @see com.tridium.email.alarm.BEmailRecipient#getEmailAccount
   * @see com.tridium.email.alarm.BEmailRecipient#setEmailAccount
   */
  public static final Property emailAccount = newProperty(0, "", BFacets.make("fieldEditor", BString.make("email:OutgoingAccountFE")));

  /**
   * Get the <code>emailAccount</code> property.
   * The name of the outgoing email account to use in sending the email message.
   * The account must be in the email service.
   * @see com.tridium.email.alarm.BEmailRecipient#emailAccount
   */
  public String getEmailAccount() { return getString(emailAccount); }

  /**
   * Set the <code>emailAccount</code> property.
   * The name of the outgoing email account to use in sending the email message.
   * The account must be in the email service.
   * @see com.tridium.email.alarm.BEmailRecipient#emailAccount
   */
  public void setEmailAccount(String v) { setString(emailAccount, v, null); }

////////////////////////////////////////////////////////////////
// Property "subject"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>subject</code> property.
   * Format used for the subject of the email sent.
   * @see com.tridium.email.alarm.BEmailRecipient#getSubject
   * @see com.tridium.email.alarm.BEmailRecipient#setSubject
   */
  public static final Property subject = newProperty(0, BFormat.make("Niagara Alarm From %alarmData.sourceName%"), null);

  /**
   * Get the <code>subject</code> property.
   * Format used for the subject of the email sent.
   * @see com.tridium.email.alarm.BEmailRecipient#subject
   */
  public BFormat getSubject() { return (BFormat)get(subject); }

  /**
   * Set the <code>subject</code> property.
   * Format used for the subject of the email sent.
   * @see com.tridium.email.alarm.BEmailRecipient#subject
   */
  public void setSubject(BFormat v) { set(subject, v, null); }

////////////////////////////////////////////////////////////////
// Property "body"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>body</code> property.
   * Format used for the content of the email sent.
   * @see com.tridium.email.alarm.BEmailRecipient#getBody
   * @see com.tridium.email.alarm.BEmailRecipient#setBody
   */
  public static final Property body = newProperty(0, makeDefaultEmailFormat(), BFacets.make("multiLine", BBoolean.make(true)));

  /**
   * Get the <code>body</code> property.
   * Format used for the content of the email sent.
   * @see com.tridium.email.alarm.BEmailRecipient#body
   */
  public BFormat getBody() { return (BFormat)get(body); }

  /**
   * Set the <code>body</code> property.
   * Format used for the content of the email sent.
   * @see com.tridium.email.alarm.BEmailRecipient#body
   */
  public void setBody(BFormat v) { set(body, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BEmailRecipient.class);

  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Handlers
////////////////////////////////////////////////////////////////

  public void handleAlarm(BAlarmRecord record)
  {
    // No accept() check is made here. The alarm goes to the configured To list as it stands.
    sendAlarm(getTo(), record);
  }

  private final void sendAlarm(BEmailAddressList to, BAlarmRecord record)
  {
    // Locate the Outgoing account
    BEmailService emailServ = (BEmailService)Sys.getService(BEmailService.TYPE);

    // The account is found by slot name in the email service. If no slot has that name, an error
    // is logged and nothing is sent. A slot of that name whose value is not a BOutgoingAccount
    // makes the cast throw.
    BOutgoingAccount account = (BOutgoingAccount)emailServ.loadSlots().get(getEmailAccount());
    if (account == null)
    {
      BEmailService.log.error("Alarm email recipient can not find '" +
                                getEmailAccount() + "' outgoing account.");
      return;
    }

    // Develop the email payload
    String lang = getLanguage();
    // An empty language means the station's language from Sys is used instead.
    if (lang.equals(""))
    {
      lang = Sys.getLanguage();
    }
    // Every send gets its own context, carrying the chosen language and TIME_FACETS.
    Context cx = new EmailContext(lang);
    // The To list is the one passed in, while CC and BCC always come from this recipient's
    // properties, even for a per-user send.
    BEmail msg = new BEmail();
    msg.setTo(to);
    msg.setCc(getCc());
    msg.setBcc(getBcc());
    msg.setDate(BAbsTime.now());
    // the formatted text is formatted a second time
    String subject = getSubject().format(record, cx);
    msg.setSubject(BFormat.make(subject).format(record, cx));
    String body = getBody().format(record, cx);
    msg.setBody(new BTextPart("", BFormat.make(body).format(record, cx)));
    //add custom header information
    msg.getHeaders().addHeader("Message-ID", "alarm." + record.getUuid().toString(cx));

    //Send
    account.send(msg);
  }

  /**
   * This is the default body format. Each %path% is resolved against the alarm record when
   * formatted, such as %timestamp% or %alarmData.sourceName%.
   */
  public static BFormat makeDefaultEmailFormat()
  {
    StringBuffer val = new StringBuffer();

    val.append("Source:      %alarmData.sourceName%\n");
    val.append("Timestamp:   %timestamp%\n");
    val.append("State:       %sourceState% / %ackState%\n");
    val.append("Priority:    %priority%\n");
    val.append("Alarm Class: %alarmClass%\n");
    val.append("Text:        %alarmData.msgText%\n");

    return BFormat.make(val.toString());
  }

////////////////////////////////////////////////////////////////
// BIUserAlarmRecipient
////////////////////////////////////////////////////////////////

  public void handleAlarmForUser(BUser user, BAlarmRecord record)
  {
    // Only records that pass accept() are sent to the user.
    if (accept(record))
    {
      // The user's single address replaces the configured To list. The configured CC and BCC still
      // receive a copy.
      sendAlarm(BEmailAddressList.make(user.getEmail()), record);
    }
  }

////////////////////////////////////////////////////////////////
// Default implementation
////////////////////////////////////////////////////////////////

  public BIcon getIcon() { return icon; }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BEmailRecipient()
  {
    // Each instance makes its own lexicon for this class.
    initLexicon();
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final BIcon icon = BIcon.make(BIcon.std("email.png"), BIcon.std("badges/alarm.png"));

  /**
   * The showSeconds facet is shared by every EmailContext, so formatted times in alarm emails
   * include seconds.
   */
  public static final BFacets TIME_FACETS = BFacets.make("showSeconds", true);

  public Lexicon lex;

  private final void initLexicon()
  {
    lex = Lexicon.make(BEmailRecipient.class);
  }

////////////////////////////////////////////////////////////////
// EmailContext
////////////////////////////////////////////////////////////////

  class EmailContext
    implements Context
  {
    String lang;

    public EmailContext(String lang) { this.lang = lang; }
    public Context getBase() { return null; }
    /**
     * This returns a fresh BUser on every call, tied to no configured user.
     */
    public BUser getUser() { return new BUser(); }
    public BFacets getFacets() { return BEmailRecipient.TIME_FACETS; }
    /**
     * Facet lookup goes only to TIME_FACETS. A key other than showSeconds gets whatever
     * BFacets.get returns for an absent key.
     */
    public BObject getFacet(String key) { return getFacets().get(key); }
    public String getLanguage() { return lang; }
  }
}
