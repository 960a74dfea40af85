/*
 * Serializable, read-only transaction summary with an id, a name, the requester, a notice text, a
 * lifecycle status and a local certificate control setting.
 */
package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;

public class TransactionDto implements Serializable {

    private String id;

    private String name;

    private String requesterName;

    private String notice;

    private Status status;

    private LocalCertificateControl localCertificateControl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public String getNotice() {
        return notice;
    }

    public Status getStatus() {
        return status;
    }

    public LocalCertificateControl getLocalCertificateControl() {
        return localCertificateControl;
    }

    /**
     * Nested enums: Status lists the four states a transaction can report, and CommentVisibility
     * holds only PRIVATE.
     */
    public enum Status {
        CREATED, IN_PROGRESS, FINISHED, REFUSED
    }

    public enum CommentVisibility {
        PRIVATE
    }
}
