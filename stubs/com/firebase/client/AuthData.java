package com.firebase.client;

/**
 * Stand-in for the Firebase client's sign-in data (see Firebase): the signed-in user's id.
 */
public class AuthData {

	private final String uid;

	public AuthData(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
