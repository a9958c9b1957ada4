package com.firebase.client;

/**
 * Stand-in for the Firebase client's error (see Firebase).
 */
public class FirebaseError {

	public static final int PERMISSION_DENIED = -3;

	private final int code;
	private final String message;

	public FirebaseError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
