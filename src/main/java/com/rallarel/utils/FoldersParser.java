/*
 * Turns a contents.json stream into a list of FoldersInfo, in array order, using Android's
 * streaming JsonReader.
 */
package com.rallarel.utils;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Reads contents.json: [{"folder": "...", "title": "..."}, ...]. */
public final class FoldersParser {

    /** Throws IOException on unreadable or malformed JSON, IllegalStateException on a wrong shape. */
    public static List<FoldersInfo> parse(InputStream in) throws IOException {
        List<FoldersInfo> folders = new ArrayList<>();
        // Try-with-resources closes the reader, and with it the caller's stream, even when parsing
        // fails. The bytes are decoded as UTF-8.
        try (JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"))) {
            reader.beginArray();
            while (reader.hasNext()) {
                // These are reset for each object, so a missing key gives null instead of carrying
                // over the previous entry's value.
                String folder = null;
                String title = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("folder")) {
                        folder = reader.nextString();
                    } else if (name.equals("title")) {
                        title = reader.nextString();
                    } else {
                        // Unknown keys are skipped whole, including any nested values.
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // An entry is added even when folder or title is missing. A repeated key keeps its
                // last value.
                folders.add(new FoldersInfo(folder, title));
            }
            reader.endArray();
        }
        return folders;
    }
}
