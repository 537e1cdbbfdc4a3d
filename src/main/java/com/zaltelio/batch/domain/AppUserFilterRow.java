package com.zaltelio.batch.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * An app user queued for the app-user filter job.
 */
@Getter
@Setter
public class AppUserFilterRow {
	private long id;
	private long appUserId;
	private int grpId;
	private int appId;
}
