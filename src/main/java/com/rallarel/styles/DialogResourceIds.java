/*
 * Holds two fixed int identifiers, primaryId and secondaryId, as constants.
 */
package com.rallarel.styles;

public final class DialogResourceIds {

    public static final int primaryId = 2131492918;
    public static final int secondaryId = 2131492919;

}
