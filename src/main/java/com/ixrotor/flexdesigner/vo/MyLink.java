/*
 * Holds a saved link as four independent strings: a short name, a URL, a description and
 * parameters. Each starts as "" and has a direct getter and setter.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * 我的链接
 *
 */
public class MyLink {
	private String shortLink = "";
	
	private String linkUrl = "";
	
	private String linkDes = "";
	
	/**
	 * Parameters are kept as a single unparsed string.
	 */
	private String params = "";

	public String getShortLink() {
		return shortLink;
	}

	public void setShortLink(String shortLink) {
		this.shortLink = shortLink;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkDes() {
		return linkDes;
	}

	public void setLinkDes(String linkDes) {
		this.linkDes = linkDes;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
	
	
}
