/*
 * Carries optional changes to a transaction: a status, a user comment with its visibility, a
 * certificate id, a signature image with a save flag, a user and a signature page instance id.
 * Length limits are enforced by @Size only when a field is non-null, so a null field passes
 * validation.
 */
package com.tordafen.odisia.broker.api.transaction;

import javax.validation.constraints.Size;

public class TransactionPatchRequest {

    /**
     * Up to 200 characters when present; null and the empty string both pass.
     */
    @Size(max = 200)
    private String code;

    /**
     * Has no constraint, so null is accepted; its values come from TransactionDto.Status.
     */
    private TransactionDto.Status status;

    @Size(max = 2000)
    private String userComment;

    /**
     * Defaults to PRIVATE, so a request that never sets the visibility still carries PRIVATE
     * rather than null; an explicit setter call with null does replace it.
     */
    private TransactionDto.CommentVisibility userCommentVisibility = TransactionDto.CommentVisibility.PRIVATE;

    @Size(max = 200)
    private String certificateId;

    /**
     * Signature image
     */
    @Size(max = 200000)
    private String signatureImage;

    /**
     * If set to true, the signature image is saved
     */
    private Boolean saveSignatureImage = false;

    /**
     * User associated with the Transaction.
     */
    private User user;

    /**
     * ID of the signature page instance
     */
    @Size(max = 100)
    private String signaturePageInstanceId;

    public TransactionDto.Status getStatus() {
        return status;
    }

    public void setStatus(TransactionDto.Status status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(String certificateId) {
        this.certificateId = certificateId;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public TransactionDto.CommentVisibility getUserCommentVisibility() {
        return userCommentVisibility;
    }

    public void setUserCommentVisibility(TransactionDto.CommentVisibility userCommentVisibility) {
        this.userCommentVisibility = userCommentVisibility;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }

    /**
     * Returns false unless a setter changed it, since the field starts as false rather than null;
     * setting null is still possible.
     */
    public Boolean getSaveSignatureImage() {
        return saveSignatureImage;
    }

    public void setSaveSignatureImage(Boolean saveSignatureImage) {
        this.saveSignatureImage = saveSignatureImage;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getSignaturePageInstanceId() {
        return signaturePageInstanceId;
    }

    public void setSignaturePageInstanceId(String signaturePageInstanceId) {
        this.signaturePageInstanceId = signaturePageInstanceId;
    }
}
