/*
 * An immutable pair of a sub-folder name and its title, as FoldersParser builds it. Either value
 * is null when the JSON entry lacks that key.
 */
package com.rallarel.utils;

/** One entry of an assets contents.json: a sub-folder and its tab title. */
public class FoldersInfo {
    private final String folder;
    private final String title;

    public FoldersInfo(String folder, String title) {
        this.folder = folder;
        this.title = title;
    }

    public String getFolder() {
        return folder;
    }

    public String getTitle() {
        return title;
    }
}
