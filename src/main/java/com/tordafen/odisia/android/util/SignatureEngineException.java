package com.tordafen.odisia.android.util;

import com.tordafen.odisia.android.i18n.MessageFactory;

/**
 * This exception is the base class of all custom exceptions defined by the
 * Signature Engine module. It allows to carry a Java bean as faulting value. The
 * JavaBeans support rules allow for carrying complex data structures besides
 * simple strings/primitives, but in an easy and well-supported structured way.
 * This is used to carry complex error information. Error codes are also
 * supported.
 */
public class SignatureEngineException extends Exception {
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
   *          the message key for this exception
   * @param faultingValue
   *          the faulting value object to set
   * @param errorCode
   *          the error code to set
   */
  public SignatureEngineException(String messageKey, Object faultingValue,
      int errorCode) {
    // getMessage() returns the text built for the key. OdisiaAndroidException copies that text
    // unchanged when wrapping this exception.
    super(MessageFactory.create(messageKey));
    // The faulting value is stored as given and may be null.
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
   *          the message key for this exception
   * @param cause
   *          the cause for this exception object
   * @param faultingValue
   *          the faulting value object to set
   * @param errorCode
   *          the error code to set
   */
  public SignatureEngineException(String messageKey, Throwable cause,
      Object faultingValue, int errorCode) {
    // The cause is available here through getCause(), but
    // OdisiaAndroidException(SignatureEngineException) does not carry it on.
    super(MessageFactory.create(messageKey), cause);
    this.faultingValue = faultingValue;
    this.errorCode = errorCode;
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
