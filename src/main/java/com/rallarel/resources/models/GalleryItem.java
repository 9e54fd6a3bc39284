/*
 * Plain holder for one gallery entry's thumbnail path.
 */
package com.rallarel.resources.models;

/** One saved creation in a gallery: the path of its thumbnail image. */
public class GalleryItem {

    public String image;
}
