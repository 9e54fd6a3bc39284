/*
 * Carries one layer's geometry, text and style. It is Serializable, so it can travel in Intent and
 * Bundle extras. AutofitTextRel fills it in getTextInfo and reads it in setTextInfo. The setters
 * store values as given, with no range checks.
 */
package com.rallarel.textDecorator.textmodule;

/** Saved state of one text layer. */
public class TextInfo implements java.io.Serializable {
    /**
     * AutofitTextRel never sets designId, order or layerType, so they keep their defaults in a
     * TextInfo it builds.
     */
    private long designId;
    private int order;
    private String layerType;
    /**
     * The view's x and y; width and height are its layout size in pixels.
     */
    private float xPos, yPos;
    private int width, height;
    private String text;
    /**
     * A file name under assets/fonts.
     */
    private String fontName;
    /**
     * textAlpha is a percentage from 0 to 100, drawn as textAlpha * 255 / 100.
     */
    private int textColor, textAlpha;
    private int shadowColor, shadowProg;
    /**
     * A drawable resource name, or "0" for none so that bgColor is used. bgAlpha is 0–255.
     */
    private String bgDrawable;
    private int bgColor, bgAlpha;
    /**
     * View rotation in degrees, as set by the rotate handle.
     */
    private float rotation;
    private String extraText;
    /**
     * Slider progress values. The layer derives its tilt degrees as 45 − x, 45 − y and 180 − z.
     * curveRotateProg is the text arc's sweep in degrees, where 0 draws straight lines.
     */
    private int xRotateProg, yRotateProg, zRotateProg, curveRotateProg;

    public long getDesignId() { return designId; }
    public void setDesignId(long designId) { this.designId = designId; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public String getLayerType() { return layerType; }
    public void setLayerType(String layerType) { this.layerType = layerType; }
    public float getXPos() { return xPos; }
    public void setXPos(float xPos) { this.xPos = xPos; }
    public float getYPos() { return yPos; }
    public void setYPos(float yPos) { this.yPos = yPos; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public String getText() { return text; }
    /**
     * Stores the string form, so later changes to an editable are not seen; null throws a
     * NullPointerException.
     */
    public void setText(CharSequence text) { this.text = text.toString(); }
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getTextAlpha() { return textAlpha; }
    public void setTextAlpha(int textAlpha) { this.textAlpha = textAlpha; }
    public int getShadowColor() { return shadowColor; }
    public void setShadowColor(int shadowColor) { this.shadowColor = shadowColor; }
    public int getShadowProg() { return shadowProg; }
    public void setShadowProg(int shadowProg) { this.shadowProg = shadowProg; }
    public String getBgDrawable() { return bgDrawable; }
    public void setBgDrawable(String bgDrawable) { this.bgDrawable = bgDrawable; }
    public int getBgColor() { return bgColor; }
    public void setBgColor(int bgColor) { this.bgColor = bgColor; }
    public int getBgAlpha() { return bgAlpha; }
    public void setBgAlpha(int bgAlpha) { this.bgAlpha = bgAlpha; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public String getExtraText() { return extraText; }
    public void setExtraText(String extraText) { this.extraText = extraText; }
    public int getXRotateProg() { return xRotateProg; }
    public void setXRotateProg(int xRotateProg) { this.xRotateProg = xRotateProg; }
    public int getYRotateProg() { return yRotateProg; }
    public void setYRotateProg(int yRotateProg) { this.yRotateProg = yRotateProg; }
    public int getZRotateProg() { return zRotateProg; }
    public void setZRotateProg(int zRotateProg) { this.zRotateProg = zRotateProg; }
    public int getCurveRotateProg() { return curveRotateProg; }
    public void setCurveRotateProg(int curveRotateProg) { this.curveRotateProg = curveRotateProg; }
}
