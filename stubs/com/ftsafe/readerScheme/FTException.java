// Stand-in for the Feitian reader SDK's FTException (com.ftsafe, not served): the checked error of FTReader.
package com.ftsafe.readerScheme;

public class FTException extends Exception {
    public FTException(String message) {
        super(message);
    }
}
