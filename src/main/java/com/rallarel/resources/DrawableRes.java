package com.rallarel.resources;

import com.rallarel.editor.R;

public final class DrawableRes {

    public static final int placeholder = R.drawable.placeholder;
}
