package com.tordafen.odisia.broker.api.context.profile.lp7;

/**
 * Request-side settings for the visible stamp of a PDF signature. Every field is a boxed or
 * reference type with no initializer, so null means "not given" and this class supplies no
 * default. Nothing here checks ranges or combinations, such as a negative width, or x and y given
 * without absolute.
 */
public class PdfVisibleSignature {
    private String signatureField;
    private Paging paging;
    /**
     * Works with paging and pageNumerotationOrder: it is read only when paging is SELECTED_PAGE,
     * and the order field decides from which end of the document this number counts.
     */
    private Integer pageSelection;
    private PageNumerotationOrder pageNumerotationOrder;
    /**
     * Width and height are not checked against the page size or against each other, so zero or
     * negative values are kept unchanged.
     */
    private Integer width;
    private Integer height;
    /**
     * Chooses the placement mode. When true, x and y apply; otherwise verticalPosition,
     * horizontalPosition and margin do. Null selects neither mode in this class, so the reader of
     * the object must decide.
     */
    private Boolean absolute;
    private Integer x;
    private Integer y;
    private VerticalPosition verticalPosition;
    private HorizontalPosition horizontalPosition;
    /**
     * Belongs to the relative placement mode. There is no sign check, so a negative margin is kept
     * as given.
     */
    private Integer margin;
    /**
     * Kept apart from the render*Visible flags. This class does not combine them, so a true
     * renderName alongside false individual flags is stored without complaint.
     */
    private Boolean renderName;
    private Boolean renderIdentifierVisible;
    private Boolean renderNameVisible;
    private Boolean renderLabelVisible;
    private Boolean renderDateVisible;
    private Boolean renderLocationVisible;
    private Boolean renderReasonVisible;
    private String freeText;
    private byte[] image;
    private FontName fontName;
    /**
     * Stored as a free string. The hexadecimal form is not checked here, so a malformed colour
     * reaches the stamp rendering unchanged.
     */
    private String fontColor;
    private Integer fontSize;
    private FontStyle fontStyle;
    /**
     * A Double with no range check; zero, negative or NaN values are stored as given.
     */
    private Double scaling;

    /**
     * Bytes of the image to place in the stamp.
     *
     * @return the image
     */
    public byte[] getImage() {
        // Returns the stored array itself, not a copy, so a caller that writes into it changes
        // this object's image.
        return image;
    }

    /**
     * Bytes of the image to place in the stamp.
     *
     * @param image the image to set
     */
    public void setImage(byte[] image) {
        // Keeps the caller's array without copying it. Later changes to that array show through
        // here, and null clears the image.
        this.image = image;
    }

    /**
     * Name of the signature field to sign.
     *
     * @return the signatureField
     */
    public String getSignatureField() {
        return signatureField;
    }


    /**
     * Name of the signature field to sign.
     *
     * @param signatureField the signatureField to set
     */
    public void setSignatureField(String signatureField) {
        this.signatureField = signatureField;
    }


    /**
     * Indicates on which page to place the signature.
     *
     * @return the paging
     */
    public Paging getPaging() {
        return paging;
    }


    /**
     * Indicates on which page to place the signature.
     *
     * @param paging the paging to set
     */
    public void setPaging(Paging paging) {
        this.paging = paging;
    }


    /**
     * If the mode is to select the represented page, you must complete this
     * field. This field is ignored if any other mode selected.
     *
     * @return the pageSelection
     */
    public Integer getPageSelection() {
        return pageSelection;
    }


    /**
     * If the mode is to select the represented page, you must complete this
     * field. This field is ignored if any other mode selected.
     *
     * @param pageSelection the pageSelection to set
     */
    public void setPageSelection(Integer pageSelection) {
        this.pageSelection = pageSelection;
    }


    /**
     * Indicates the direction in which the pages are numbered.
     *
     * @return the pageNumerotationOrder
     */
    public PageNumerotationOrder getPageNumerotationOrder() {
        return pageNumerotationOrder;
    }


    /**
     * Indicates the direction in which the pages are numbered.
     *
     * @param pageNumerotationOrder the pageNumerotationOrder to set
     */
    public void setPageNumerotationOrder(PageNumerotationOrder pageNumerotationOrder) {
        this.pageNumerotationOrder = pageNumerotationOrder;
    }


    /**
     * Indicate the width size in coordinated units.
     *
     * @return the width
     */
    public Integer getWidth() {
        return width;
    }


    /**
     * Indicate the width size in coordinated units.
     *
     * @param width the width to set
     */
    public void setWidth(Integer width) {
        this.width = width;
    }


    /**
     * Indicate the height size in coordinated units.
     *
     * @return the height
     */
    public Integer getHeight() {
        return height;
    }


    /**
     * Indicate the height size in coordinated units.
     *
     * @param height the height to set
     */
    public void setHeight(Integer height) {
        this.height = height;
    }


    /**
     * Indicates whether the signature is placed at absolute coordinates or
     * relative to the vertical and horizontal positions.
     *
     * @return the absolute
     */
    public Boolean getAbsolute() {
        return absolute;
    }


    /**
     * Indicates whether the signature is placed at absolute coordinates or
     * relative to the vertical and horizontal positions.
     *
     * @param absolute the absolute to set
     */
    public void setAbsolute(Boolean absolute) {
        this.absolute = absolute;
    }


    /**
     * Coordinate in X axis (horizontal).
     *
     * @return the x
     */
    public Integer getX() {
        return x;
    }


    /**
     * Coordinate in X axis (horizontal).
     *
     * @param x the x to set
     */
    public void setX(Integer x) {
        this.x = x;
    }


    /**
     * Coordinate in Y axis (vertical).
     *
     * @return the y
     */
    public Integer getY() {
        return y;
    }


    /**
     * Coordinate in Y axis (vertical).
     *
     * @param y the y to set
     */
    public void setY(Integer y) {
        this.y = y;
    }


    /**
     * Vertical position of the signature.
     *
     * @return the verticalPosition
     */
    public VerticalPosition getVerticalPosition() {
        return verticalPosition;
    }


    /**
     * Vertical position of the signature.
     *
     * @param verticalPosition the verticalPosition to set
     */
    public void setVerticalPosition(VerticalPosition verticalPosition) {
        this.verticalPosition = verticalPosition;
    }


    /**
     * Horizontal position of the signature.
     *
     * @return the horizontalPosition
     */
    public HorizontalPosition getHorizontalPosition() {
        return horizontalPosition;
    }


    /**
     * Horizontal position of the signature.
     *
     * @param horizontalPosition the horizontalPosition to set
     */
    public void setHorizontalPosition(HorizontalPosition horizontalPosition) {
        this.horizontalPosition = horizontalPosition;
    }


    /**
     * Margin added to the position.
     *
     * @return the margin
     */
    public Integer getMargin() {
        return margin;
    }


    /**
     * Margin added to the position.
     *
     * @param margin the margin to set
     */
    public void setMargin(Integer margin) {
        this.margin = margin;
    }


    /**
     * This field means that we place all the signature data in the stamp,
     * except freetext.
     *
     * @return the renderName
     */
    public Boolean getRenderName() {
        return renderName;
    }


    /**
     * This field means that we place all the signature data in the stamp,
     * except freetext.
     *
     * @param renderName the renderName to set
     */
    public void setRenderName(Boolean renderName) {
        this.renderName = renderName;
    }


    /**
     * Indicate if you want to show or not the signer identifier in the stamp.
     *
     * @return the renderIdentifierVisible
     */
    public Boolean getRenderIdentifierVisible() {
        return renderIdentifierVisible;
    }


    /**
     * Indicate if you want to show or not the signer identifier in the stamp.
     *
     * @param renderIdentifierVisible the renderIdentifierVisible to set
     */
    public void setRenderIdentifierVisible(Boolean renderIdentifierVisible) {
        this.renderIdentifierVisible = renderIdentifierVisible;
    }


    /**
     * Indicate if you want to show or not the signer name in the stamp.
     *
     * @return the renderNameVisible
     */
    public Boolean getRenderNameVisible() {
        return renderNameVisible;
    }


    /**
     * Indicate if you want to show or not the signer name in the stamp.
     *
     * @param renderNameVisible the renderNameVisible to set
     */
    public void setRenderNameVisible(Boolean renderNameVisible) {
        this.renderNameVisible = renderNameVisible;
    }


    /**
     * Indicate if you want to show or not the signer label in the stamp.
     *
     * @return the renderLabelVisible
     */
    public Boolean getRenderLabelVisible() {
        return renderLabelVisible;
    }


    /**
     * Indicate if you want to show or not the signer label in the stamp.
     *
     * @param renderLabelVisible the renderLabelVisible to set
     */
    public void setRenderLabelVisible(Boolean renderLabelVisible) {
        this.renderLabelVisible = renderLabelVisible;
    }


    /**
     * Indicate if you want to show or not the signature signing date in the
     * stamp.
     *
     * @return the renderDateVisible
     */
    public Boolean getRenderDateVisible() {
        return renderDateVisible;
    }


    /**
     * Indicate if you want to show or not the signature signing date in the
     * stamp.
     *
     * @param renderDateVisible the renderDateVisible to set
     */
    public void setRenderDateVisible(Boolean renderDateVisible) {
        this.renderDateVisible = renderDateVisible;
    }


    /**
     * Indicate if you want to show or not the location in the stamp.
     *
     * @return the renderLocationVisible
     */
    public Boolean getRenderLocationVisible() {
        return renderLocationVisible;
    }


    /**
     * Indicate if you want to show or not the location in the stamp.
     *
     * @param renderLocationVisible the renderLocationVisible to set
     */
    public void setRenderLocationVisible(Boolean renderLocationVisible) {
        this.renderLocationVisible = renderLocationVisible;
    }


    /**
     * Indicate if you want to show or not the signature reason in the stamp.
     *
     * @return the renderReasonVisible
     */
    public Boolean getRenderReasonVisible() {
        return renderReasonVisible;
    }


    /**
     * Indicate if you want to show or not the signature reason in the stamp.
     *
     * @param renderReasonVisible the renderReasonVisible to set
     */
    public void setRenderReasonVisible(Boolean renderReasonVisible) {
        this.renderReasonVisible = renderReasonVisible;
    }


    /**
     * Text of the stamp, user-defined.
     *
     * @return the freeText
     */
    public String getFreeText() {
        return freeText;
    }


    /**
     * Text of the stamp, user-defined.
     *
     * @param freeText the freeText to set
     */
    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }


    /**
     * Font name. Courier, Helvetica, TimesRoman (Serif), Symbol,
     * ZapfDingbats.
     *
     * @return the fontName
     */
    public FontName getFontName() {
        return fontName;
    }


    /**
     * Font name. Courier, Helvetica, TimesRoman (Serif), Symbol,
     * ZapfDingbats.
     *
     * @param fontName the fontName to set
     */
    public void setFontName(FontName fontName) {
        this.fontName = fontName;
    }


    /**
     * Font color with hexadecimal convention.
     *
     * @return the fontColor
     */
    public String getFontColor() {
        return fontColor;
    }


    /**
     * Font color with hexadecimal convention.
     *
     * @param fontColor the fontColor to set
     */
    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }


    /**
     * Font size.
     *
     * @return the fontSize
     */
    public Integer getFontSize() {
        return fontSize;
    }


    /**
     * Font size.
     *
     * @param fontSize the fontSize to set
     */
    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }


    /**
     * Font style.
     *
     * @return the fontStyle
     */
    public FontStyle getFontStyle() {
        return fontStyle;
    }


    /**
     * Font style.
     *
     * @param fontStyle the fontStyle to set
     */
    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }


    /**
     * Scale of the image in the stamp.
     *
     * @return the scaling
     */
    public Double getScaling() {
        return scaling;
    }


    /**
     * Scale of the image in the stamp.
     *
     * @param scaling the scaling to set
     */
    public void setScaling(Double scaling) {
        this.scaling = scaling;
    }


    /**
     * Has only TOP and BOTTOM with no centre value, while HorizontalPosition also offers MIDDLE.
     */
    public enum VerticalPosition {
        TOP,
        BOTTOM
    }


    public enum HorizontalPosition {
        LEFT,
        MIDDLE,
        RIGHT
    }

    /**
     * Only SELECTED_PAGE makes pageSelection meaningful; the other two constants name a page on
     * their own.
     */
    public enum Paging {
        FIRST_PAGE,
        LAST_PAGE,
        SELECTED_PAGE
    }


    public enum PageNumerotationOrder {
        FROM_START_TO_END,
        FROM_END_TO_START
    }

    /**
     * A field holds a single constant, so styles cannot be combined freely. BOLD_ITALIC exists as
     * its own value, but underline or strikethrough cannot be added to bold.
     */
    public enum FontStyle {
        NORMAL,
        BOLD,
        ITALIC,
        BOLD_ITALIC,
        UNDERLINE,
        STRIKETHROUGH
    }

    /**
     * These five families are among the standard PDF base fonts, which a viewer can render without
     * embedding them.
     */
    public enum FontName {
        COURIER,
        HELVETICA,
        TIMES_ROMAN,
        SYMBOL,
        ZAPFDINGBATS
    }
}
