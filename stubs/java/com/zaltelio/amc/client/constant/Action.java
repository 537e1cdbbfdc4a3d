// Stand-in for the maker's AMC client library (no registry serves it): Action constants.
package com.zaltelio.amc.client.constant;

public enum Action {
	OPEN, CLICK
}
