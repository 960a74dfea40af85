/*
 * Option bean read through Code2dDocProfile: it picks an output mode, an image format and a text
 * position from the nested enums, and adds free text plus a flag for checking the digital
 * identity. Nothing here is validated or defaulted, so each getter may return null.
 */
package com.tordafen.odisia.broker.api.context.profile.code2ddoc;

public class Code2dDocParameters {

    public enum OutputMode {
        SIGNED_CODE, XML, IMAGE
    };

    public enum ImageFormat {
        PNG, JPEG, TIFF
    };

    public enum TextPosition {
        TOP, RIGHT, BOTTOM, LEFT
    };

    /**
     * Boolean wrapper, so null is a third state besides true and false; unboxing a null value
     * throws NullPointerException, so readers must check for null first.
     */
    private Boolean checkDigitalIdentity;

    private OutputMode outputMode;

    private String text;

    private ImageFormat imageFormat;

    private TextPosition textPosition;

    public Boolean getCheckDigitalIdentity() {
        return checkDigitalIdentity;
    }

    public void setCheckDigitalIdentity(Boolean checkDigitalIdentity) {
        this.checkDigitalIdentity = checkDigitalIdentity;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }

    public void setOutputMode(OutputMode outputMode) {
        this.outputMode = outputMode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ImageFormat getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }

    public TextPosition getTextPosition() {
        return textPosition;
    }

    public void setTextPosition(TextPosition textPosition) {
        this.textPosition = textPosition;
    }

}
