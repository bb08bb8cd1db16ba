/*
 * Unchecked exception that carries only a message; the tests expect it when instrumentation is
 * off.
 */
package cinnamon.backend;

public final class DisabledException extends RuntimeException {
  public DisabledException(String message) {
    super(message);
  }
}
