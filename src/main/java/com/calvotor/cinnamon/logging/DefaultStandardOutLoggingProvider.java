/*
 * Logging provider that gives each class a logger printing "LEVEL [SimpleName] message" lines to
 * standard out. It drops messages less severe than the level it was made with.
 */
package com.calvotor.cinnamon.logging;

/**
 * Prints messages at least as severe as its level to standard out.
 */
public final class DefaultStandardOutLoggingProvider implements LoggingProvider {
  private final LogLevel level;

  public DefaultStandardOutLoggingProvider(LogLevel level) {
    this.level = level;
  }

  @Override
  public Logger get(Class<?> type) {
    return new Logger() {
      @Override
      public void error(String message) {
        log(LogLevel.ERROR, message);
      }

      @Override
      public void warn(String message) {
        log(LogLevel.WARN, message);
      }

      private void log(LogLevel messageLevel, String message) {
        // LogLevel lists ERROR first, so compareTo <= 0 means at least as severe: level WARN
        // prints both kinds, level ERROR prints only errors.
        if (messageLevel.compareTo(level) <= 0)
          System.out.println(messageLevel + " [" + type.getSimpleName() + "] " + message);
      }
    };
  }
}
