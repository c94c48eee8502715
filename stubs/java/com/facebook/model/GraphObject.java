/*
 * A class built from a JSONObject here, where the SDK's GraphObject is an interface made through
 * GraphObject.Factory.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the JSON object of a Graph answer.
 */
public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
