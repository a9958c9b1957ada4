package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, whose servers can't be had here: each registration gets a
 * new id made on this device.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("No sender id");
		return "reg-" + senderIds[0] + "-" + UUID.randomUUID();
	}
}
