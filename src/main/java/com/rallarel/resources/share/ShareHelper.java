package com.rallarel.resources.share;

/** Types a field of the editor; nothing uses it yet. */
public class ShareHelper {
}
