package com.firebase.client;

/**
 * Stand-in for the Firebase client's error (see Firebase).
 */
public class FirebaseError {

	public static final int PERMISSION_DENIED = -3;

	private final String message;

	public FirebaseError(int code, String message) {
		this.message = code + ": " + message;
	}

	public String getMessage() {
		return message;
	}
}
