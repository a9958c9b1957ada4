package com.google.tagmanager;

import android.content.Context;

/**
 * Stand-in for Google Tag Manager, which is not served by any registry here: one data layer that
 * keeps what is pushed to it.
 */
public class TagManager {

	private static TagManager instance;

	private final DataLayer dataLayer = new DataLayer();

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null)
			instance = new TagManager();
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}
}
