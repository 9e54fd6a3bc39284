/*
 * Holds a single fixed int identifier, dialogId, read by name.
 */
package com.rallarel.resources;

public final class DialogIds {

    public static final int dialogId = 2131689472;

}
