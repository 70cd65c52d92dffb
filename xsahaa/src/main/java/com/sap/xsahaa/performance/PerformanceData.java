/*
 * Keeps a list of named timers and turns it into a JSON array with each timer's description,
 * seconds and call count. Callers get timers from createTimer, run them, then read the summary.
 * Both methods lock this object.
 */
package com.sap.xsahaa.performance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PerformanceData {
	
	private List<PerformanceTimer> timers = new ArrayList<PerformanceTimer>();

	public synchronized PerformanceTimer createTimer(String name) {
		PerformanceTimer timer = new PerformanceTimer(name);
		timers.add(timer);
		return timer;
	}
	
	/**
	 * Throws PerformanceTimerException if any timer is still running, because reading its seconds
	 * fails then.
	 */
	public synchronized JsonElement outputJson() throws PerformanceTimerException {
		JsonArray arr = new JsonArray();
		for (PerformanceTimer t : timers) {
			JsonObject obj = new JsonObject();
			obj.addProperty("Description", t.getName());
			obj.addProperty("Time", t.getTimeTakenInSeconds());
			obj.addProperty("Calls", t.getCalls());
			arr.add(obj);
		}
		return arr;
	}

}
