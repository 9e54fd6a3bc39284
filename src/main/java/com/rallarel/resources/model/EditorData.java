package com.rallarel.resources.model;

/** Types a field of the editor; nothing uses it yet. */
public class EditorData {
}
