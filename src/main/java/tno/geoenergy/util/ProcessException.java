package tno.geoenergy.util;

/**
 * Exception thrown during execution of a process..
 *
 */
public class ProcessException extends Exception {

  /**
   * A checked exception, so callers must catch or declare it.
   */
  public ProcessException(String descr) {
    super(descr);
  }
}
