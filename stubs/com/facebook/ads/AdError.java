/*
 * Stand-in for the Facebook Audience Network error: the stand-in ads never report one.
 */
package com.facebook.ads;

public class AdError {

    /**
     * Always returns an empty string, where the SDK gives the message of the reported error.
     */
    public String getErrorMessage() {
        return "";
    }
}
