/*
 * Stores saved creations in one shared SQLite helper: template rows hold a creation's record
 * fields as text, and layer rows hold each text or sticker layer as a Java-serialized blob tagged
 * with its design id, order and type. Callers get the helper from getInstance. They save a record
 * with saveTemplateRecord and its layers with saveLayers, then read them back with
 * getTemplateRecord, getTemplateRecords, getTextInfoList and getComponentInfoList. Layers come
 * back in layer_order as whatever class was serialized, so the stored type must match what the
 * reader casts to.
 */
package com.rallarel.resources.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallarel.model.StickerModel;
import com.rallarel.textDecorator.textmodule.TextInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Saved creations: one row per record, one row per layer (the layer serialized). Texts are stored
 * as "TEXT", stickers and pictures alike as "STICKER"; each sticker model keeps its own type.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Column order is shared: saveTemplateRecord pairs it index by index with its values array,
     * and getTemplateRecord reads cursor columns 0 to 9 in this same order, so a new column must
     * go in at the same position in both places.
     */
    private static final String[] RECORD_COLUMNS = {"template_id", "thumbnail_path", "template_name", "ratio",
            "temp_path", "category", "background_path", "orientation_name", "color_hex", "shape_name"};
    /**
     * Set by getInstance and cleared by close, so all callers share one open helper.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Opens or creates creations.db at schema version 1; onCreate makes the tables on first
        // open.
        super(context, "creations.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared helper does not hold on to the Activity
            // or Service that first asked for it.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Closing drops the shared instance, so the next getInstance opens a fresh one. */
    @Override
    public synchronized void close() {
        super.close();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE templates (template_id INTEGER PRIMARY KEY, thumbnail_path TEXT, template_name TEXT,"
                + " ratio TEXT, temp_path TEXT, category TEXT, background_path TEXT, orientation_name TEXT,"
                + " color_hex TEXT, shape_name TEXT)");
        // Layers point to their creation only through design_id, with no key tying them to
        // templates, so rows are matched by value when read.
        db.execSQL("CREATE TABLE layers (_id INTEGER PRIMARY KEY AUTOINCREMENT, design_id INTEGER,"
                + " layer_order INTEGER, layer_type TEXT, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveTemplateRecord(CreationRecord r) {
        Object[] values = {r.templateId, r.thumbnailPath, r.templateName, r.ratio, r.tempPath, r.category,
                r.backgroundPath, r.orientationName, r.colorHex, r.shapeName};
        ContentValues cv = new ContentValues();
        for (int i = 0; i < values.length; i++) {
            // Every value is bound as its toString() text, or as SQL NULL when absent; SQLite's
            // column affinity then decides the stored type.
            cv.put(RECORD_COLUMNS[i], values[i] == null ? null : values[i].toString());
        }
        // Throws SQLException when a row with the same template_id already exists, since it is the
        // primary key.
        getWritableDatabase().insertOrThrow("templates", null, cv);
    }

    public CreationRecord getTemplateRecord(long id, int unused) {
        try (Cursor c = getReadableDatabase().query("templates", RECORD_COLUMNS, "template_id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // An unknown id gives null rather than an empty record.
            if (!c.moveToFirst()) {
                return null;
            }
            CreationRecord r = new CreationRecord();
            // Indices follow RECORD_COLUMNS, which is the projection of the query above.
            r.templateId = c.getLong(0);
            r.thumbnailPath = c.getString(1);
            r.templateName = c.getString(2);
            r.ratio = c.getString(3);
            r.tempPath = c.getString(4);
            r.category = c.getString(5);
            r.backgroundPath = c.getString(6);
            r.orientationName = c.getString(7);
            r.colorHex = c.getString(8);
            r.shapeName = c.getString(9);
            return r;
        }
    }

    /** Every saved creation, newest first. */
    public ArrayList<CreationRecord> getTemplateRecords() {
        ArrayList<CreationRecord> list = new ArrayList<>();
        // Only ids are read here, sorted by template_id descending; each record is then loaded by
        // its own query through getTemplateRecord, so n records cost n + 1 queries.
        try (Cursor c = getReadableDatabase().query("templates", new String[]{"template_id"}, null, null,
                null, null, "template_id DESC")) {
            while (c.moveToNext()) {
                list.add(getTemplateRecord(c.getLong(0), 1));
            }
        }
        return list;
    }

    public void saveLayers(DesignLayers layers) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers all layers: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and none of the layers stay saved.
        db.beginTransaction();
        try {
            for (TextInfo t : layers.textLayers) {
                // Text rows take their design id and type from the TextInfo itself.
                insertLayer(db, t.getDesignId(), t.getOrder(), t.getLayerType(), t);
            }
            for (StickerModel s : layers.stickerLayers) {
                // Sticker rows use the model's own id as design_id and always the type STICKER,
                // whatever type the model carries, so getComponentInfoList finds them only when
                // asked for STICKER.
                insertLayer(db, s.getId(), s.getOrder(), "STICKER", s);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void insertLayer(SQLiteDatabase db, long designId, int order, String type, Object layer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole layer object graph is written with Java serialization, so every class it
        // reaches must be Serializable; a failure surfaces as IllegalStateException and, inside
        // saveLayers, rolls the transaction back.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(layer);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues cv = new ContentValues();
        cv.put("design_id", designId);
        cv.put("layer_order", order);
        cv.put("layer_type", type);
        cv.put("data", bytes.toByteArray());
        db.insertOrThrow("layers", null, cv);
    }

    public ArrayList<TextInfo> getTextInfoList(long designId) {
        return getLayers(designId, "TEXT");
    }

    public ArrayList<StickerModel> getComponentInfoList(long designId, String type) {
        return getLayers(designId, type);
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> getLayers(long designId, String type) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("layers", new String[]{"data"}, "design_id=? AND layer_type=?",
                new String[]{String.valueOf(designId), type}, null, null, "layer_order")) {
            while (c.moveToNext()) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)))) {
                    // The cast is unchecked: a row holding another class only shows up as a
                    // ClassCastException where the caller uses the element.
                    list.add((T) in.readObject());
                }
            }
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
