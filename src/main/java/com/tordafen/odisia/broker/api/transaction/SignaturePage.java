package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;

/**
 * Each flag is a Boolean, so null means not given, which is distinct from false.
 */
public class SignaturePage implements Serializable {

    /**
     * Show the confirmation page before the signature.
     */
    private Boolean showConfirmationScreen;

    /**
     * Show the consent checkbox.
     */
    private Boolean showConsentCheckbox;

    /**
     * Show a QR Code for the signing process on a mobile device.
     */
    private Boolean showMobileQrCode;

    /**
     * java.beans.Introspector treats is-getters as properties only for primitive boolean, so tools
     * following it look for get-prefixed names here.
     */
    public Boolean isShowConfirmationScreen() {
        return showConfirmationScreen;
    }

    public void setShowConfirmationScreen(Boolean showConfirmationScreen) {
        this.showConfirmationScreen = showConfirmationScreen;
    }

    public Boolean isShowConsentCheckbox() {
        return showConsentCheckbox;
    }

    public void setShowConsentCheckbox(Boolean showConsentCheckbox) {
        this.showConsentCheckbox = showConsentCheckbox;
    }

    public Boolean isShowMobileQrCode() {
        return showMobileQrCode;
    }

    public void setShowMobileQrCode(Boolean showMobileQrCode) {
        this.showMobileQrCode = showMobileQrCode;
    }

}
