package com.tordafen.odisia.android.util;

/**
 * Enumerated to hold supported readers from the module.
 * 
 */
public enum ReaderType {
  /**
   * Stands for USB readers.
   */
  USB,

  /**
   * Stands for FEITIAN Bluetooth 3.0 readers.
   */
  FEITIAN_B3,

  /**
   * Stands for FEITIAN Bluetooth 4.x readers.
   */
  FEITIAN_BLE;

  /**
   * Converts a string to a ReaderType.
   * 
   * @param readerTypeString
   *          the reader type name
   * @return the matching ReaderType, or USB if none matches
   */
  public static ReaderType toReaderType(String readerTypeString) {
    try {
      // valueOf is case-sensitive and also throws on null, so "usb", "feitian_ble" or null all
      // give USB.
      return valueOf(readerTypeString);
    } catch (Exception e) {
      // Unknown or missing values fall back to USB
      return USB;
    }
  }
}
