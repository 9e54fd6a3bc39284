package com.rallarel.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.AdGate;
import com.rallarel.resources.StringIds;

/**
 * Builds, loads and chains interstitial ads; every callback swallows exceptions and prints them
 * only in debug mode.
 */
public class InterstitialAdManager {

	/** The Activity Object. */
	private Activity activity;
	private AdRequest adRequest;
	/** The Google Interstitial Ad. */
	public InterstitialAd interstitialAd;
	/**
	 * Whether another interstitial is requested once this one is closed.
	 * A failed load takes that one request instead.
	 */
	private boolean showOnClose;
	/** Number of recorded ad clicks. */
	public static int clickCount = 0;

	/**
	 * Instantiates a new interstitial Ad manager.
	 * 
	 * @param hostActivity
	 *            the Activity
	 */
	public InterstitialAdManager(Activity hostActivity) {
		activity = hostActivity;
	}

	/**
	 * Request Ad from server.
	 * 
	 * @param showOnClose
	 *            whether another interstitial is requested once this one is
	 *            closed.
	 */
	public void requestAd(final boolean showOnClose) {
		try {
			// Once adsDisabled is set, nothing is created or loaded here, not even the listener.
			if (!MainActivity.adsDisabled) {
				this.showOnClose = showOnClose;
				// Each call makes a new ad object, replacing any earlier one.
				interstitialAd = new InterstitialAd(activity);
				interstitialAd.setAdUnitId(activity.getResources().getString(
						StringIds.interstitialAdUnitId));
				// create ad request
				adRequest = new AdRequest.Builder().build();
				// set listener to the ad
				interstitialAd.setAdListener(adListener);
				AdGate adGate = new AdGate();
				// If the gate refuses, the ad stays configured but unloaded.
				if (adGate.canShowAd(activity, 0)) {
					// load ad
					interstitialAd.loadAd(adRequest);
				}
			}
		} catch (Exception e) {
			if (MainActivity.debugMode) {
				e.printStackTrace();
			}
		}
	}

	/** The Google ad listener. */
	private AdListener adListener = new AdListener() {
		/**
		 * Called when a click is recorded for an ad.
		 */
		public void onAdClicked() {
			/**
			 * After 3 clicks on ads, disable all future ads in the application
			 */
			try {
				if (MainActivity.debugMode) {
					Log.i("Info : ", "AdmobAdBanner-> onAdClicked()");
				}
				// clickCount is static, so clicks from all managers add up; the third disables ads
				// everywhere.
				clickCount++;
				if (clickCount >= 3) {
					MainActivity.adsDisabled = true;
				}
			} catch (Exception e) {
				if (MainActivity.debugMode) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Called when an ad is closed.
		 */
		public void onAdClosed() {
			try {
				if (MainActivity.debugMode) {
					Log.i("Info : ", "AdmobAdInterstitial-> onAdClosed()");
				}
				/**
				 * if "showOnClose" is true request another interstitial once
				 */
				if (showOnClose) {
					// Cleared before showAd, so the chained request passes false and chains only
					// once.
					showOnClose = false;
					// adHelper is created on first need and reused on later calls.
					if (MainActivity.adHelper == null) {
						MainActivity.adHelper = new InterstitialAdHandler(
								activity);
					}
					MainActivity.adHelper.showAd(showOnClose);
				}
			} catch (Exception e) {
				if (MainActivity.debugMode) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Called when an ad request failed.
		 * 
		 * @param errorCode
		 *            the error code
		 */
		public void onAdFailedToLoad(int errorCode) {
			try {
				if (MainActivity.debugMode) {
					Log.i("Info : ",
							"AdmobAdInterstitialr-> onAdFailedToLoad(int errorCode) ,errorCode: "
									+ errorCode);
				}
				// Like onAdClosed, only a load with showOnClose set requests again, and clears it first.
				if (!showOnClose) {
					return;
				}
				showOnClose = false;
				if (MainActivity.adHelper == null) {
					MainActivity.adHelper = new InterstitialAdHandler(activity);
				}
				// The failed load requests again once, through adHelper with showOnClose cleared.
				MainActivity.adHelper.showAd(showOnClose);
			} catch (Exception e) {
				if (MainActivity.debugMode) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Called when an ad leaves the application (e.g. to go to the browser).
		 */
		public void onAdLeftApplication() {
			try {
				if (MainActivity.debugMode) {
					Log.i("Info : ",
							"AdmobAdInterstitial-> onAdLeftApplication()");
				}
			} catch (Exception e) {
				if (MainActivity.debugMode) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Called when an ad is opened.
		 */
		public void onAdOpened() {
			try {
				if (MainActivity.debugMode) {
					Log.i("Info : ", "AdmobAdInterstitial-> onAdOpened()");
				}
			} catch (Exception e) {
				if (MainActivity.debugMode) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Request Ad from server.
	 */
	public void loadAd() {
		try {
			if (!MainActivity.adsDisabled) {
				// interstitialAd is null: create it and load an ad
				if (interstitialAd == null) {
					interstitialAd = new InterstitialAd(activity);
					interstitialAd.setAdUnitId(activity.getResources()
							.getString(StringIds.interstitialAdUnitId));

					// create ad request
					adRequest = new AdRequest.Builder().build();
					// set listener to the ad
					interstitialAd.setAdListener(adListener);
					// load ad
					AdGate gate = new AdGate();
					if (gate.canShowAd(activity, 0)) {
						interstitialAd.loadAd(adRequest);
					}
				} else {
					// interstitialAd already exists: load an ad again
					AdGate gate = new AdGate();
					// interstitialAd is public and can be set from outside, so adRequest may still
					// be null here.
					if (adRequest != null && gate.canShowAd(activity, 0)) {
						interstitialAd.loadAd(adRequest);
					}
				}
			}
		} catch (Exception e) {
			if (MainActivity.debugMode) {
				e.printStackTrace();
			}
		}
	}

}
