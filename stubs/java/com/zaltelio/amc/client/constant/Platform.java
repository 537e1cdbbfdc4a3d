// Stand-in for the maker's AMC client library (no registry serves it): Platform constants.
package com.zaltelio.amc.client.constant;

public enum Platform {
	ANDROID, iOS
}
