// Stand-in for the maker's AMC client library (no registry serves it): request for the customer ids of a site's target.
package com.zaltelio.amc.client.model.request;

public class TargetRequest {

	int timeout;
	String siteKey;
	TargetForm target;
	int page;
	int size;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setSiteKey(String siteKey) {
		this.siteKey = siteKey;
	}

	public String getSiteKey() {
		return siteKey;
	}

	public void setTarget(TargetForm target) {
		this.target = target;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
