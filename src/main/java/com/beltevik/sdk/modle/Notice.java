package com.beltevik.sdk.modle;

/** The game notice of the pack config: an image and the link it opens. */
public class Notice {
	private String imgUrl = "";
	private String url = "";

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
