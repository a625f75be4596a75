package com.garraro.snow;

/** 
 * Ad functions implemented by the platform-specific launcher.
 */
public interface AdsController {
	
	/**
	 * Snow receives this in its constructor and hands it out through getAds.
	 */
	public void showFullAd();
	
	public void showBannerAd();
	
	public void hideBannerAd();
}
