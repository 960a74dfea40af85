package com.tordafen.odisia.android.util;

import com.tordafen.odisia.android.i18n.MessageFactory;

/**
 * This exception is the base class of all custom exceptions defined by the
 * Odisia android module. It allows to carry a Java bean as faulting value. The
 * JavaBeans support rules allow for carrying complex data structures besides
 * simple strings/primitives, but in an easy and well-supported structured way.
 * This is used to carry complex error information. Error codes are also
 * supported.
 * 
 */
public class OdisiaAndroidException extends Exception {

  /**
   * Generated serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  /** A java bean providing complementary error information. */
  private Object faultingValue;

  /** A int providing error code, if available. */
  private int errorCode;

  /**
   * Class constructor. It allows for building new exception objects based on
   * internationalized message keys by simply delegating to the inherited
   * constructor, but building the message through the message factory.
   * 
   * @param messageKey
   *          the message key for this exception.
   * @param faultingValue
   *          the faulting value object to set.
   * @param errorCode
   *          the error code to set.
   */
  public OdisiaAndroidException(String messageKey, Object faultingValue, int errorCode) {
    // The stored message is the text produced for the key, not the key itself.
    super(MessageFactory.create(messageKey));
    this.faultingValue = faultingValue;
    this.errorCode = errorCode;
  }

  /**
   * Class constructor. It allows for building new exception objects based on
   * internationalized message keys by simply delegating to the inherited
   * constructor, but building the message through the message factory. It also
   * keeps track of the cause.
   * 
   * @param messageKey
   *          the message key for this exception.
   * @param cause
   *          the cause for this exception object.
   * @param faultingValue
   *          the faulting value object to set.
   * @param errorCode
   *          the error code to set.
   */
  public OdisiaAndroidException(String messageKey, Throwable cause, Object faultingValue, int errorCode) {
    super(MessageFactory.create(messageKey), cause);
    this.faultingValue = faultingValue;
    this.errorCode = errorCode;
  }

  /**
   * Class constructor. This one is to be used with simple
   * concatenated-string messages, not message keys, and keeps track of the
   * cause.
   * 
   * @param message
   *          a string explaining the exception.
   * @param cause
   *          the cause for this exception object.
   */
  public OdisiaAndroidException(String message, Throwable cause) {
    // This constructor leaves faultingValue null and errorCode 0, so a code of 0 cannot be told
    // apart from an explicit 0.
    super(message, cause);
  }

  /**
   * Class constructor that allows chaining this exception to a
   * <tt>SignatureEngineException</tt>.
   * 
   * @param cause
   *          the cause for this exception object.
   */
  public OdisiaAndroidException(SignatureEngineException cause) {
    // The SignatureEngineException is not set as cause, so getCause() returns null. Its message
    // was already built by MessageFactory, so it is copied as is and not looked up again.
    super(cause.getMessage());
    this.faultingValue = cause.getFaultingValue();
    this.errorCode = cause.getErrorCode();
  }

  /**
   * Returns the faulting value object.
   * 
   * @return the faulting value object.
   */
  public Object getFaultingValue() {
    return faultingValue;
  }

  /**
   * Returns the error code.
   * 
   * @return the error code.
   */
  public int getErrorCode() {
    return errorCode;
  }
}
