/*
 * Carries an app id for a Schedule and defines equality on that id alone.
 */
package com.zaltelio.batch.domain.schedule;

public class DeleteDeniedAndAppRemoveSchedule extends Schedule {
	private long appId;

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof DeleteDeniedAndAppRemoveSchedule)) return false;
		final DeleteDeniedAndAppRemoveSchedule other = (DeleteDeniedAndAppRemoveSchedule) o;
		// Asking the other object's canEqual keeps equality symmetric when one side is a subclass
		// that overrides it.
		if (!other.canEqual(this)) return false;
		// Only appId is compared, so two instances with different inherited Schedule state are
		// still equal if their app ids match.
		if (this.getAppId() != other.getAppId()) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof DeleteDeniedAndAppRemoveSchedule;
	}

	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final long $appId = this.getAppId();
		// This folds the long into an int. For example, appId 5 gives 1*59 + 5 = 64, which matches
		// equals because both use only appId.
		result = result * PRIME + (int) ($appId ^ ($appId >>> 32));
		return result;
	}

	public String toString() {
		return "DeleteDeniedAndAppRemoveSchedule(super=" + super.toString() + ", appId=" + this.getAppId() + ")";
	}


}
