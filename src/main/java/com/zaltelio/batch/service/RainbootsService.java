/*
 * Declares a client that maps a request of type C to a result of type T, with connect lifecycle,
 * running and active state, and settings for servers, use flag and timeout.
 */
package com.zaltelio.batch.service;

public interface RainbootsService<T, C> {
	String DELIM = "[,]";
	
	void init();
	
	void connect();
	
	void disconnect();

	T request(C request);
	
	boolean useRainboots();

	void setRunning(boolean isRunning);

	boolean isRunning();

	boolean isActive();

	void setServerList(String serverList);

	void setUseFlag(String useFlag);

	void setSendTimeoutMils(long sendTimeoutMils);
}
