/*
 * Mutable holder for the parameters of a launch request: a broker URL, transaction identifiers and
 * their group, instance, request and evidence identifiers, two further URLs, a lock flag and a
 * skin name. The API kind is not stored; getApiType derives it from the broker URL.
 */
package com.tordafen.odisia.android.model;

public class LaunchRequestDto {

    private String brokerUrl;
    private String[] transactionIds;
    private String instanceId;
    private String rmUrl;
    private String emUrl;
    private String requestId;
    private String evidenceId;
    /**
     * Defaults to false until setLockRequest is called.
     */
    private boolean lockRequest;
    private String transactionGroupId;
    private String skin;

    /**
     * Any non-null broker URL, even an empty one, selects BROKER; a null brokerUrl gives SGS.
     */
    public APIType getApiType() {
        if (brokerUrl != null) {
            return APIType.BROKER;
        }
        return APIType.SGS;
    }

    public String getBrokerUrl() {
        return brokerUrl;
    }

    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    /**
     * The array is stored and returned by reference, so a caller's changes to it show through in
     * both directions.
     */
    public String[] getTransactionIds() {
        return transactionIds;
    }

    public void setTransactionIds(String[] transactionIds) {
        this.transactionIds = transactionIds;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getRmUrl() {
        return rmUrl;
    }

    /**
     * setRmURL and setRmUrl both write the same field, so the two names behave the same.
     */
    public void setRmURL(String rmURL) {
        this.rmUrl = rmURL;
    }

    public String getEmUrl() {
        return emUrl;
    }

    public void setEmUrl(String emURL) {
        this.emUrl = emURL;
    }

    public String getRequestId() {
        return requestId;
    }


    public void setRequestId(String requestID) {
        this.requestId = requestID;
    }


    public String getEvidenceId() {
        return evidenceId;
    }


    public void setEvidenceId(String evidenceID) {
        this.evidenceId = evidenceID;
    }

    public String getTransactionGroupId() {
        return transactionGroupId;
    }

    public void setTransactionGroupId(String transactionGroupId) {
        this.transactionGroupId = transactionGroupId;
    }

    public boolean isLockRequest() {
        return lockRequest;
    }

    public void setLockRequest(boolean lockRequest) {
        this.lockRequest = lockRequest;
    }

    public void setRmUrl(String rmUrl) {
        this.rmUrl = rmUrl;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }
}
