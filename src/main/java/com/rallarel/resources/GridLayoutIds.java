/*
 * Holds a single fixed int identifier, gridLayoutId, read by name.
 */
package com.rallarel.resources;

public final class GridLayoutIds {

    public static final int gridLayoutId = 2130968818;

}
