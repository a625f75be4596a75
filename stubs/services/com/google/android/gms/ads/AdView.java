/*
 * Stand-in for Google's ad service banner (com.google.android.gms.ads.AdView), which no registry
 * here serves. A plain view that keeps the unit, size and last request it was given, until it is
 * destroyed; it fetches, refreshes and shows no ad, so pausing and resuming it change nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private String adUnitId;
	private AdSize adSize;
	private AdRequest request;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		request = null;
	}
}
