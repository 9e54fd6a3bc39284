/*
 * Groups three fixed int identifiers in attrIds, with named constants giving their index
 * positions.
 */
package com.rallarel.resources;

public final class ViewStyleIds {

    /** Indices into attrIds. */
    public final static int typeFirst = 0;
    public final static int typeSecond = 1;
    public final static int typeThird = 2;

    public static final int[] attrIds = { 2130968972, 2130969259, 2130969263 };

}
