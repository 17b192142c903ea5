/*
 * Tests that the outgoing and incoming account editors each list only the started service's
 * accounts of their own kind, in order, under the names the service gave them (OutgoingAccount1,
 * OutgoingAccount2, IncomingAccount1). All three accounts are disabled, so none tries to connect
 * during the test.
 */
package com.tridium.email.ui;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.baja.email.BEmailAccount;
import javax.baja.email.BIncomingAccount;
import javax.baja.email.BOutgoingAccount;
import javax.baja.email.TestStation;
import javax.baja.sys.BComponent;

import org.junit.Test;

public class AccountPickerTest
{
  @Test
  public void pickersListTheServiceAccountsOfTheirKind()
    throws Exception
  {
    BEmailAccount[] accounts = { new BOutgoingAccount(), new BIncomingAccount(), new BOutgoingAccount() };
    for (BEmailAccount a : accounts) a.setEnabled(false);
    TestStation.start(accounts);

    assertArrayEquals(new String[] { "OutgoingAccount1", "OutgoingAccount2" }, names(new BOutgoingAccountFE().list()));
    assertArrayEquals(new String[] { "IncomingAccount1" }, names(new BIncomingAccountFE().list()));
  }

  static String[] names(BComponent[] list)
  {
    // Only the names are compared, so the test stays independent of component identity.
    return Arrays.stream(list).map(BComponent::getName).toArray(String[]::new);
  }
}
