package com.rallarel.resources.session;

/** Types a field of the editor; nothing uses it yet. */
public class EditSession {
}
