/*
 * Takes messages at the two severities that LogLevel defines, error and warn.
 */
package com.calvotor.cinnamon.logging;

public interface Logger {
  void error(String message);

  void warn(String message);
}
