package tno.geoenergy.util;

import java.io.IOException;

/**
 * File format exception, typically thrown when a file is not parsed correctly.
 *
 */
public class IllegalFormatException extends IOException {
  
  /**
   * As an IOException, this is also caught by general I/O error handlers.
   */
  public IllegalFormatException(String msg) {
    super (msg);
  }
  
  public IllegalFormatException() {
    super ();
  }
    
}
