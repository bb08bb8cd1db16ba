package com.calvotor.cinnamon.logging;

/**
 * Most severe first.
 */
public enum LogLevel {
  ERROR, WARN
}
