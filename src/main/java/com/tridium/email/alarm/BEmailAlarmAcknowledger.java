/*
 * Acknowledges alarms by email: when the received action fires, the incoming message is queued and
 * later handled by doReceived. doReceived takes an alarm UUID from the In-Reply-To header, or
 * failing that from the subject, or failing that from a plain-text body. It then loads that record
 * from the alarm service's database and matches the sender's address to a user. If that user may
 * administer the record's alarm class, the alarm is acknowledged in their name. Every failure
 * logs, calls doFail with a reason and stops, so ackAlarm is reached only on full success.
 */
package com.tridium.email.alarm;

import com.tridium.alarm.ack.BAlarmAcknowledger;

import java.io.IOException;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.email.BEmail;
import javax.baja.email.BEmailHeader;
import javax.baja.email.BTextPart;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BUuid;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Email alarm acknowledger.
 */
public final class BEmailAlarmAcknowledger
  extends BAlarmAcknowledger
{

////////////////////////////////////////////////////////////////
// Definition
////////////////////////////////////////////////////////////////

  public static final Action received         = newAction(24, new BEmail(), null);

  public static final Type TYPE = Sys.loadType(BEmailAlarmAcknowledger.class);

  public final void received(BEmail parameter)
  {
    invoke(received, parameter, null);
  }

  public Type getType()
  {
    return TYPE;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final String replyToRegExp =
    "(alarm\\.)([A-Fa-f0-9]{8}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{12})";

  /**
   * The empty first group keeps the UUID in group 2, as in replyToRegExp, so every match branch
   * can read group(2) the same way.
   */
  private static final String uuidRegExp =
    "()([A-Fa-f0-9]{8}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{12})";

  private static final BIcon icon = BIcon.make(BIcon.std("email.png"), BIcon.std("badges/new.png"));
  public BIcon getIcon() { return icon; }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public IFuture post(Action action, BValue arg, Context cx)
  {
    // A received email is queued as an Invocation and null is returned, so the caller never waits
    // on the handler. Every other action goes to the superclass.
    if (action == received)
    {
      post(new Invocation(this, action, arg, cx));
      return null;
    }
    else
    {
      return super.post(action, arg, cx);
    }
  }

  /**
   * Handler for received action.
   *
   * @param email Email to handle.
   */
  public final void doReceived(BEmail email)
  {
    // A disabled acknowledger drops the email silently: it is neither counted nor reported through
    // doFail.
    if (getStatus().isDisabled())
    {
      return;
    }

    if (log.isTraceOn())
    {
      log.trace("Processing received email: " + email.getSubject());
    }

    // The count is taken before any parsing, so messages that later fail are counted too.
    incTotalMessagesReceivedToday();

    BUuid recordId = null;
    PatternCompiler pCompiler = new Perl5Compiler();
    PatternMatcher pMatcher = new Perl5Matcher();
    Pattern uuidPattern;
    Pattern replyPattern;

    try
    {
      uuidPattern = pCompiler.compile(uuidRegExp);
      replyPattern = pCompiler.compile(replyToRegExp);
    }
    catch (MalformedPatternException e)
    {
      // The patterns are compiled on each call, so a compile failure ends only this message.
      doFail(e.getMessage());
      return;
    }

    // try to get the UUID from the reply string
    BEmailHeader[] headers = email.getHeaders().getHeader("In-Reply-To");
    // Only the first In-Reply-To header is checked. contains finds the pattern anywhere in the
    // value, so a header holding "<alarm.UUID>" yields the bare UUID in group 2. That matches the
    // "alarm." prefix BEmailRecipient puts on its Message-ID.
    if ((headers.length > 0) &&
        pMatcher.contains(new PatternMatcherInput(headers[0].getValue()), replyPattern))
    {
      recordId = BUuid.make(pMatcher.getMatch().group(2));
    }
    else
    {
      // try to get the UUID from the subject
      if (pMatcher.contains(new PatternMatcherInput(email.getSubject()), uuidPattern))
      {
        recordId = BUuid.make(pMatcher.getMatch().group(2));
      }
      else
      {
        // try to find the uuid in the body of the message
        if ((email.getBody() instanceof BTextPart) &&
            pMatcher.contains(new PatternMatcherInput(((BTextPart)email.getBody()).getText()), uuidPattern))
        {
          recordId = BUuid.make(pMatcher.getMatch().group(2));
        }
        else
        {
          log.trace("Unable to find UUID in message content.");
          doFail("Unable to find UUID in message content.");
          return;
        }
      }
    }

    BAlarmService alarmServ = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    BAlarmRecord alarmRec;
    try
    {
      alarmRec = alarmServ.getAlarmDb().getRecord(recordId);
    }
    catch (IOException ioe)
    {
      // Read errors are logged at error level; the not-found case below logs only at trace.
      log.error("Unable to read alarm record.", ioe);
      doFail("Unable to read alarm record.");
      return;
    }

    // if the uuid does not match an alarm record then toss it out
    if (alarmRec == null)
    {
      log.trace("Unable to find specified record in alarm database.");
      doFail("Unable to find specified record in alarm database.");
      return;
    }

    BAlarmClass alarmClass = alarmServ.lookupAlarmClass(alarmRec.getAlarmClass());

    BUser from = null;
    BUserService userServ = (BUserService)Sys.getService(BUserService.TYPE);
    final BUser[] users = (BUser[])userServ.getChildren(BUser.class);
    // The first user whose email equals the sender's address, ignoring case, decides the outcome.
    // If that user is disabled or lacks admin write on the alarm class, processing fails at once
    // and later users with the same address are not checked.
    for (int i = 0; i < users.length; i++)
    {
      if (users[i].getEmail().equalsIgnoreCase(email.getFrom().getAddress()))
      {
        if (!users[i].getEnabled())
        {
          if (log.isTraceOn())
          {
            log.trace("User '" + users[i].getUsername() + "' is disabled.");
          }
          doFail("User '" + users[i].getUsername() + "' is disabled.");
          return;
        }
        else if (!users[i].getPermissionsFor(alarmClass).hasAdminWrite())
        {
          if (log.isTraceOn())
          {
            log.trace("User '" + users[i].getUsername() +
                        "' does not have permissions for alarm class '" + alarmClass.getName() + "'.");
          }
          doFail("User '" + users[i].getUsername() +
                "' does not have permissions for alarm class '" + alarmClass.getName() + "'.");
          return;
        }
        else
        {
          from = users[i];
          break;
        }
      }
    }

    // from stays null only when no user's email matched the sender.
    if (from == null)
    {
      log.trace("User not found for '" + email.getFrom().getAddress() + "'.");
      doFail("User not found for '" + email.getFrom().getAddress() + "'.");
      return;
    }
    else if (log.isTraceOn())
    {
      log.trace("Alarm acknowledged by user " + from.getUsername());
    }

    // The alarm is acknowledged under the matched user's username, using the UUID extracted above.
    ackAlarm(recordId, from.getUsername());
  }
}
