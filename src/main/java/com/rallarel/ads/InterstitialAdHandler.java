package com.rallarel.ads;

import android.app.Activity;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.resources.StringIds;

public class InterstitialAdHandler {

	/** The Activity Object. */
	private Activity activity;
	/** The InterstitialAdManager Object. */
	public InterstitialAdManager manager = null;

	/**
	 * Instantiates a new interstitial Ad handler.
	 * 
	 * @param hostActivity
	 *            the Activity Object
	 */
	public InterstitialAdHandler(Activity hostActivity) {
		activity = hostActivity;
	}

	/**
	 * Requests a new interstitial Ad unless ads are disabled.
	 * 
	 * @param showOnClose
	 *            whether another interstitial is requested once this one is
	 *            closed.
	 */
	public void showAd(boolean showOnClose) {
		try {

			// Checked on every call: only "yes" or "Yes" disables ads, and nothing here clears the
			// flag again.
			String adsDisableFlagStatus = activity.getResources().getString(
					StringIds.disableAds);
			if (adsDisableFlagStatus.equals("yes")
					|| adsDisableFlagStatus.equals("Yes")) {
				MainActivity.adsDisabled = true;
			}
			if (!MainActivity.adsDisabled) {
				// Each call replaces manager with a fresh one.
				manager = new InterstitialAdManager(activity);
				manager.requestAd(showOnClose);
			}
		} catch (Exception e) {
			if (MainActivity.debugMode) {
				e.printStackTrace();
			}
		}
	}
}
