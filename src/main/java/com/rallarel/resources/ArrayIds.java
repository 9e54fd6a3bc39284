/*
 * Holds the text suggestions array id as a literal number instead of reading it from R.
 */
package com.rallarel.resources;

public final class ArrayIds {

    /**
     * This is a compile-time constant inlined into callers, so changing it means rebuilding them.
     */
    public static final int textSuggestions = 2130903040;

}
