package tno.geoenergy.fdintegration.integration;

/**
 * This is a checked exception, so callers of the loop must catch or declare it.
 */
public class LoopException
    extends Exception {
  /**
   * This exception will be thrown when in a loop (the parentloop in an Expression)
   * at least looped = 2 times and at least 1 prior object has finished.<br>
   * It signals that the loop is (probably) stuck and that it has to find a prior
   * object skip.
   */
  public LoopException(String q) {
    super(q);
  }

  public static void main (String [] test) {

  }
}
