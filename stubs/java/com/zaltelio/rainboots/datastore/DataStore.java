// Stand-in for the private push server's data store API (no registry serves it): pending feedback and subscribers.
package com.zaltelio.rainboots.datastore;

import java.util.List;

public interface DataStore {

	/**
	 * Removes and returns up to count pending feedback JSON strings of the app; never null.
	 */
	List<String> popFeedbackList(String appKey, int count);

	/**
	 * Number of pending feedback entries over all apps; never null.
	 */
	Long getFeedbackCount();

	/**
	 * Drops the app user's private-push subscription.
	 */
	void removeSubscriber(String appKey, String appUserId);
}
