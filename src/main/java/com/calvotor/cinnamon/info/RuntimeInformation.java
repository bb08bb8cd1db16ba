package com.calvotor.cinnamon.info;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class RuntimeInformation {

  private RuntimeInformation() {
  }

  public static String getDefaultHostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      return "localhost";
    }
  }

  /**
   * The main class or jar that the JVM was started with.
   */
  public static String getDefaultApplicationName() {
    return System.getProperty("sun.java.command", "").split(" ")[0];
  }
}
