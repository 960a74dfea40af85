/*
 * Profile setting that holds one URL, with a getter and a setter.
 */
package com.tordafen.odisia.broker.api.context.profile;

public class PkiDataSource {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
