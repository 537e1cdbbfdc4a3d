// Stand-in for the maker's AMC client library (no registry serves it): ContentType constants.
package com.zaltelio.amc.client.constant;

public enum ContentType {
	PUSH
}
