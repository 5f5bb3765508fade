package com.facebook.model;

/**
 * Stand-in for com.facebook.model.GraphUser: the user a /me request answers with.
 */
public interface GraphUser extends GraphObject {
	String getId();
}
