package com.rallarel.resources;

import com.rallarel.editor.R;

public final class StringIds {

    public static final int exitMessage = R.string.exit_message;
    public static final int dialogTitle = R.string.dialog_title;

    public static final int appName = R.string.app_name;
    public static final int shareSlogan = R.string.share_slogan;
    public static final int shareText = R.string.share_text;
    public static final int adsEnabledFlag = R.string.ads_enabled_flag;
    public static final int interstitialAdId = R.string.interstitial_ad_id;
}
