package com.rallarel.resources;

import com.rallarel.editor.R;

public final class LayoutIds {

    public static final int activityCrop = R.layout.activity_crop;
    public static final int messageDialog = R.layout.message_dialog;

    public static final int greetings_text = R.layout.greetings_text;
    public static final int activityQuotes = R.layout.activity_quotes;
    public static final int quoteItem = R.layout.quote_item;
    public static final int lang_quotes = R.layout.lang_quotes;
    public static final int message_dialog = R.layout.message_dialog;
    public static final int fragmentQuotes = R.layout.fragment_quotes;
    public static final int activity_shape_crop = R.layout.activity_shape_crop;
    public static final int item_shape = R.layout.item_shape;
    public static final int dialog_confirm = R.layout.message_dialog;
}
