package com.facebook.model;

import java.util.Map;

/**
 * Stand-in for com.facebook.model.GraphObject: a Graph API object read as a map.
 */
public interface GraphObject {
	Map<String, Object> asMap();
}
