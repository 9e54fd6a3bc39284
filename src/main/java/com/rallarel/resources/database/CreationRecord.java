/*
 * A plain row holder for a saved creation. Its fields are package-private, so database code in
 * this package can fill them directly, while the public getters and setters serve other packages;
 * MyCreationsActivity, for example, reads getThumbnailPath and getTemplateId.
 */
package com.rallarel.resources.database;

/** The stored row of a saved creation: its background, orientation and files. */
public class CreationRecord {
    /**
     * templateId stays at zero until it is set. MyCreationsActivity passes it to the editor under
     * DESIGN_ID_KEY.
     */
    long templateId;
    /**
     * Every string starts as null. shapeName has a setter but no getter, so code outside the
     * package can write it but only code in this package can read it.
     */
    String thumbnailPath, templateName, ratio, tempPath, category, backgroundPath, orientationName, colorHex, shapeName;

    public long getTemplateId() { return templateId; }
    public void setTemplateId(long templateId) { this.templateId = templateId; }
    public String getThumbnailPath() { return thumbnailPath; }
    public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
    public String getTemplateName() { return templateName; }
    public void setTemplateName(String templateName) { this.templateName = templateName; }
    public String getRatio() { return ratio; }
    public void setRatio(String ratio) { this.ratio = ratio; }
    public String getTempPath() { return tempPath; }
    public void setTempPath(String tempPath) { this.tempPath = tempPath; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getBackgroundPath() { return backgroundPath; }
    public void setBackgroundPath(String backgroundPath) { this.backgroundPath = backgroundPath; }
    public String getOrientationName() { return orientationName; }
    public void setOrientationName(String orientationName) { this.orientationName = orientationName; }
    public String getColorHex() { return colorHex; }
    public void setColorHex(String colorHex) { this.colorHex = colorHex; }
    public void setShapeName(String shapeName) { this.shapeName = shapeName; }
}
