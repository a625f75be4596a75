/*
 * Stand-in for Google's ad service banner sizes (com.google.android.gms.ads.AdSize), which no
 * registry here serves: only the smart banner, a full-width strip.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
