// Stand-in for the maker's AMC client library (no registry serves it): TargetType constants.
package com.zaltelio.amc.client.constant;

public enum TargetType {
	TRK, OUTTAG
}
