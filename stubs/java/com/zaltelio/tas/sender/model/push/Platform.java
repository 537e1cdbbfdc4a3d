// Stand-in for the maker's Kafka push model (no registry serves it): device platform.
package com.zaltelio.tas.sender.model.push;

public enum Platform {
	iOS, ANDROID
}
