/*
 * Holds an image byte array with placement settings (form field, absolute flag, x and y, vertical
 * and horizontal position, margin), page choice settings and a scaling factor. Only the image is
 * validated; every other field is a nullable wrapper or reference, so code reading them must
 * handle null before unboxing.
 */
package com.tordafen.odisia.broker.api.context.profile.lp7;

import javax.validation.constraints.NotNull;

public class PdfImage {

	public enum HorizontalPosition {
		LEFT, MIDDLE, RIGHT
	};

	public enum VerticalPosition {
		TOP, BOTTOM
	};

	/**
	 * pageSelection, pageStart and pagePeriod are stored independently of imagePaging; nothing
	 * here checks that they suit the chosen constant.
	 */
	public enum ImagePaging {
		ALL_PAGES, FIRST_PAGE, LAST_PAGE, SPECIFIED_PAGES, PERIOD_PAGES
	}

	@NotNull
	private byte[] image;

	private Boolean absolute;

	private String formField;

	/**
	 * Boxed Integer coordinates: null means unset, and unboxing a null x or y throws
	 * NullPointerException.
	 */
	private Integer x;

	private Integer y;

	private VerticalPosition verticalPosition;

	private HorizontalPosition horizontalPosition;

	private Integer margin;

	private ImagePaging imagePaging;

	private String pageSelection;

	private Integer pageStart;

	private Integer pagePeriod;

	/**
	 * Double wrapper with no range check, so zero, negative or NaN values are kept as given.
	 */
	private Double scaling;

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public String getFormField() {
		return formField;
	}

	public void setFormField(String formField) {
		this.formField = formField;
	}

	public Boolean getAbsolute() {
		return absolute;
	}

	public void setAbsolute(Boolean absolute) {
		this.absolute = absolute;
	}

	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}

	public VerticalPosition getVerticalPosition() {
		return verticalPosition;
	}

	public void setVerticalPosition(VerticalPosition verticalPosition) {
		this.verticalPosition = verticalPosition;
	}

	public HorizontalPosition getHorizontalPosition() {
		return horizontalPosition;
	}

	public void setHorizontalPosition(HorizontalPosition horizontalPosition) {
		this.horizontalPosition = horizontalPosition;
	}

	public Integer getMargin() {
		return margin;
	}

	public void setMargin(Integer margin) {
		this.margin = margin;
	}

	public ImagePaging getImagePaging() {
		return imagePaging;
	}

	public void setImagePaging(ImagePaging imagePaging) {
		this.imagePaging = imagePaging;
	}

	public String getPageSelection() {
		return pageSelection;
	}

	public void setPageSelection(String pageSelection) {
		this.pageSelection = pageSelection;
	}

	public Integer getPageStart() {
		return pageStart;
	}

	public void setPageStart(Integer pageStart) {
		this.pageStart = pageStart;
	}

	public Integer getPagePeriod() {
		return pagePeriod;
	}

	public void setPagePeriod(Integer pagePeriod) {
		this.pagePeriod = pagePeriod;
	}

	public Double getScaling() {
		return scaling;
	}

	public void setScaling(Double scaling) {
		this.scaling = scaling;
	}

}
