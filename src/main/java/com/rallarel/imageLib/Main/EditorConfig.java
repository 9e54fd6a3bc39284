package com.rallarel.imageLib.Main;

/** Types a field of the editor; nothing uses it yet. */
public class EditorConfig {
}
