/*
 * A mutable holder for one sticker layer's saved state, read and written only through its paired
 * getters and setters, which do no checks. It implements Serializable so it can be written with
 * Java object streams. Restoring a sticker means setting each slider back to the stored progress
 * numbers.
 */
package com.rallarel.model;

import android.graphics.Bitmap;

/**
 * One image sticker layer as saved and restored. opacity is the alpha progress, contrast the hue
 * progress, padding/radius/angle the X/Y/Z rotation progress and borderSize the scale progress.
 */
public class StickerModel implements java.io.Serializable {
    /**
     * Where no initialiser is given, Java defaults apply: id, order, position, size, rotation and
     * color start at zero, and name, bitmap, adUnitId and type start at null.
     */
    private long id;
    private int order;
    private float x;
    private float y;
    private int width;
    private int height;
    private float rotation;
    private String name;
    private Bitmap bitmap;
    /**
     * Starts as an empty string, so a model that never had a path set returns empty text from
     * getStickerPath.
     */
    private String stickerPath = "";
    private String adUnitId;
    private String type;
    /**
     * Starts at 100, the alpha progress before any change.
     */
    private int opacity = 100;
    private int contrast;
    /**
     * The three rotation progresses start at 45, 45 and 180.
     */
    private int padding = 45;
    private int radius = 45;
    private int angle = 180;
    /**
     * The scale progress starts at 10.
     */
    private int borderSize = 10;
    private int color;
    /**
     * Starts as colored; setColorType accepts any string, and nothing here links it to color.
     */
    private String colorType = "colored";

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public String getStickerPath() { return stickerPath; }
    public void setStickerPath(String stickerPath) { this.stickerPath = stickerPath; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getOpacity() { return opacity; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
    public int getContrast() { return contrast; }
    public void setContrast(int contrast) { this.contrast = contrast; }
    public int getPadding() { return padding; }
    public void setPadding(int padding) { this.padding = padding; }
    public int getRadius() { return radius; }
    public void setRadius(int radius) { this.radius = radius; }
    public int getAngle() { return angle; }
    public void setAngle(int angle) { this.angle = angle; }
    public int getBorderSize() { return borderSize; }
    public void setBorderSize(int borderSize) { this.borderSize = borderSize; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public String getColorType() { return colorType; }
    public void setColorType(String colorType) { this.colorType = colorType; }
}
