/*
 * Holds a one-element attrIds array and noneId, its index zero.
 */
package com.rallarel.styles;

public final class StyleableIds {

    /** Index into attrIds. */
    public static final int noneId = 0;

    public static final int[] attrIds = {
            2130969309
    };
}
