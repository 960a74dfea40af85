package com.tordafen.odisia.android.util;

/**
 * Generic exception of the Odisia module, carrying a message and an optional
 * cause.
 */
public class OdisiaException extends Exception {

  /**
   * Class constructor.
   * 
   * @param message
   *          the message for this exception.
   */
  public OdisiaException(String message) {
    // The message is used as given, not looked up as a message key, and no error code or faulting
    // value is carried.
    super(message);
  }

  /**
   * Class constructor that also keeps track of the cause.
   * 
   * @param message
   *          the message for this exception.
   * @param cause
   *          the cause for throwing this exception.
   */
  public OdisiaException(String message, Throwable cause) {
    super(message, cause);
  }

}
