/*
 * Serializable, read-only file record that gives the file id and the id of the transaction it
 * belongs to.
 */
package com.tordafen.odisia.broker.api.file;

import java.io.Serializable;

public class FileDto implements Serializable {

    private String id;

    private String transactionId;

    public String getId() {
        return id;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
