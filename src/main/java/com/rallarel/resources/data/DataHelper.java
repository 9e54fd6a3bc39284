package com.rallarel.resources.data;

/** Types a field of the editor; nothing uses it yet. */
public class DataHelper {
}
