/*
 * Stand-in for Google's ad service full-screen ad (com.google.android.gms.ads.InterstitialAd),
 * which no registry here serves. loadAd loads at once and tells the listener; show shows the
 * loaded ad once, closes it and tells the listener. Nothing is fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
