/*
 * Stand-in for Google's ad service listener (com.google.android.gms.ads.AdListener), which no
 * registry here serves: the two callbacks the launcher overrides, doing nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
