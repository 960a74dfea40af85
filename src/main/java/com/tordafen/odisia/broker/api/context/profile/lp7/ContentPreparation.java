/*
 * Wraps an optional PdfImage; when one is present, validation cascades into it, so a null image
 * byte array fails.
 */
package com.tordafen.odisia.broker.api.context.profile.lp7;

import javax.validation.Valid;

public class ContentPreparation {

	@Valid
	private PdfImage pdfImage;

	public PdfImage getPdfImage() {
		return pdfImage;
	}

	public void setPdfImage(PdfImage pdfImage) {
		this.pdfImage = pdfImage;
	}

}
