/*
 * Reads one level's work and rest intervals and title from JSON; absent keys give zero or an empty
 * title.
 */
package com.soldevo.lib.model;

import org.json.JSONObject;

public class Level {
	public int workInterval;
	public int restInterval;
	public String title;
	
	public Level(JSONObject level) {
		workInterval = level.optInt("work");
		restInterval = level.optInt("rest");
		title = level.optString("title");
	}
}
