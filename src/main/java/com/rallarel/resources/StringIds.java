/*
 * Aliases of string resource ids, with several pairs sharing one string. exitMessage and
 * exit_confirm hold exit_message; dialogTitle, dialog_title and alert_title hold dialog_title;
 * APP_NAME and appName hold app_name. Editing one of those strings changes every alias of it.
 */
package com.rallarel.resources;

import com.rallarel.editor.R;

public final class StringIds {

    public static final int exitMessage = R.string.exit_message;
    public static final int dialogTitle = R.string.dialog_title;
    public static final int direct_edit_mode = R.string.direct_edit_mode;
    public static final int savingProgress = R.string.saving_progress;
    public static final int directoryError = R.string.directory_error;
    /**
     * show_ads, disableAds and adsEnabledFlag point at three different strings, as do
     * fb_interstitial_id, interstitialAdUnitId and interstitialAdId, so changing one leaves the
     * others as they are.
     */
    public static final int show_ads = R.string.show_ads;
    public static final int fb_interstitial_id = R.string.fb_interstitial_id;
    public static final int bottom_bar_enabled = R.string.bottom_bar_enabled;
    public static final int confirmTitle = R.string.confirm_title;
    public static final int stickers_not_found = R.string.stickers_not_found;
    public static final int PERMISSION_MESSAGE = R.string.permission_message;
    public static final int APP_NAME = R.string.app_name;
    public static final int PERMISSION_TITLE = R.string.permission_title;
    public static final int disableAds = R.string.disable_ads;
    public static final int interstitialAdUnitId = R.string.interstitial_ad_unit_id;

    public static final int dialog_title = R.string.dialog_title;
    public static final int exit_confirm = R.string.exit_message;
    public static final int alert_title = R.string.dialog_title;
    public static final int appName = R.string.app_name;
    public static final int shareSlogan = R.string.share_slogan;
    public static final int shareText = R.string.share_text;
    public static final int adsEnabledFlag = R.string.ads_enabled_flag;
    public static final int interstitialAdId = R.string.interstitial_ad_id;
}
