// Stand-in for the maker's AMC client library (no registry serves it): tag-targeting conditions.
package com.zaltelio.amc.client.model.request;

import com.zaltelio.amc.client.constant.Action;
import com.zaltelio.amc.client.constant.Platform;
import com.zaltelio.amc.client.constant.TargetType;

import java.util.ArrayList;
import java.util.List;

public class TargetForm {

	TargetType type;
	List<Action> actions = new ArrayList<Action>();
	List<String> tags = new ArrayList<String>();
	List<Platform> platforms = new ArrayList<Platform>();
	String startDate;
	String endDate;

	public void setType(TargetType type) {
		this.type = type;
	}

	public void addAction(Action action) {
		actions.add(action);
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	public void addPlatform(Platform platform) {
		platforms.add(platform);
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
