/*
 * Collects a design's text and sticker layers for DatabaseHelper.saveLayers, which writes the
 * texts first and then the stickers.
 */
package com.rallarel.resources.database;

import com.rallarel.model.StickerModel;
import com.rallarel.textDecorator.textmodule.TextInfo;

import java.util.ArrayList;

/** The text and sticker layers of one design, gathered for saving. */
public class DesignLayers {
    public final ArrayList<TextInfo> textLayers = new ArrayList<>();
    public final ArrayList<StickerModel> stickerLayers = new ArrayList<>();
}
