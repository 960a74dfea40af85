/*
 * Checks that each exception type carries a numeric code and builds its message from a pattern
 * with its argument inserted, across the token, digest, file and PIN families. In these cases the
 * codes group by family: 3xx for PIN, 400 for digest, 5xx for token and 6xx for file.
 */
package com.tordafen.exceptions;

import static org.junit.Assert.assertEquals;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.file.FileNotFoundException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.NoSmartCardException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.exceptions.token.UnknownTokenException;

import org.junit.Test;

public class ExceptionMessagesTest {

    private static void check(LPException e, int code, String message) {
        assertEquals(code, e.getCode());
        assertEquals(message, e.getMessage());
    }

    @Test
    public void messagesComeFromTheBundleWithTheirArguments() {
        // The argument holds an unclosed parenthesis, and the one on the file line an apostrophe;
        // both must come through unchanged.
        check(new TokenException("Card file selection error (APDU response: 6a82."), 500,
            "Token error: Card file selection error (APDU response: 6a82.");
        check(new UnknownTokenException("3b7f96"), 501, "Unknown token: 3b7f96");
        check(new DigestAlgorithmNotSupportedException("MD5"), 400, "Digest algorithm not supported: MD5");
        check(new FileNotFoundException("it's.pdf"), 602, "File not found: it's.pdf");
        check(new NoSmartCardException(), 502, "No smart card found");
        // The cause's own text does not appear in the message.
        check(new PINLockedException(new Exception("Card blocked")), 302, "PIN locked");
        WrongPINException wrongPin = new WrongPINException(2);
        check(wrongPin, 301, "Incorrect PIN");
        // Besides its message, WrongPINException keeps the counter it was built with.
        assertEquals(2, wrongPin.getCounter());
    }
}
