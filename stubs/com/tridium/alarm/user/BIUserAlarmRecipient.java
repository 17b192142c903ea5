// Stand-in for the host runtime: a recipient that can deliver an alarm to one user.
package com.tridium.alarm.user;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.user.BUser;

public interface BIUserAlarmRecipient
{
  void handleAlarmForUser(BUser user, BAlarmRecord record);
}
