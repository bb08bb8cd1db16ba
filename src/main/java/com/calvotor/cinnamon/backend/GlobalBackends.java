package com.calvotor.cinnamon.backend;

/**
 * The one installed {@link Backends} of the process.
 */
public final class GlobalBackends {
  private static volatile Backends backends;

  private GlobalBackends() {
  }

  public static void set(Backends installed) {
    backends = installed;
  }

  /**
   * Null when none is installed.
   */
  public static Backends get() {
    return backends;
  }

  public static void remove() {
    backends = null;
  }
}
