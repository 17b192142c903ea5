// Stand-in for the host runtime: platform helpers.
package com.tridium.sys;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NreLib
{
  /**
   * The local host's address, or loopback when the host name does not resolve.
   */
  public static InetAddress getLocalHost()
  {
    try { return InetAddress.getLocalHost(); }
    catch (UnknownHostException e) { return InetAddress.getLoopbackAddress(); }
  }
}
