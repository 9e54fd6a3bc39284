package com.rallarel.textDecorator;

/** Hears a style picked in the text-decorator pages: a font or a texture. */
public interface TextSelectListener {

    /** category is the font page's title, fontPath the font's file name under assets fonts/. */
    void onTextStyleChanged(String category, String fontPath);

    /** A texture file of assets shaders/folder. */
    void applyShaderFromAsset(String folder, String file);
}
