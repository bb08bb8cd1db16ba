/*
 * Gives each class its own logger; the standard-out provider prints the class's simple name.
 */
package com.calvotor.cinnamon.logging;

public interface LoggingProvider {
  Logger get(Class<?> type);
}
