// Stand-in for the maker's AMC client library (no registry serves it): one page of results.
package com.zaltelio.amc.client.model;

import java.util.List;

public class Page<T> {

	private final List<T> content;

	public Page(List<T> content) {
		this.content = content;
	}

	public List<T> getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "Page [size=" + content.size() + "]";
	}
}
