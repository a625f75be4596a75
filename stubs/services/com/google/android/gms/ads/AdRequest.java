/*
 * Stand-in for Google's ad service request (com.google.android.gms.ads.AdRequest), which no
 * registry here serves: a plain request with no targeting, made by its Builder.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
