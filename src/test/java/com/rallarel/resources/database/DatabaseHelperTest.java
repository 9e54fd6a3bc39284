/*
 * Round-trip test for DatabaseHelper. It saves one CreationRecord with its text and sticker
 * layers, then reads them back by template id. The read must sort text layers by order and drop
 * the layers of other ids. Unknown ids must give null or an empty list.
 */
package com.rallarel.resources.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rallarel.model.StickerModel;
import com.rallarel.textDecorator.textmodule.TextInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Builds a TEXT layer with only the fields that the lookup and the sort use.
     */
    private static TextInfo text(long id, int order, String s) {
        TextInfo t = new TextInfo();
        t.setDesignId(id);
        t.setOrder(order);
        t.setLayerType("TEXT");
        t.setText(s);
        return t;
    }

    @Test
    public void creationReadsBackWithLayersInOrder() {
        // The id is above the int range, so it only reads back equal if storage and queries keep
        // the full long.
        long id = 1700000000123L;
        CreationRecord r = new CreationRecord();
        r.setThumbnailPath("thumb.png");
        r.setTemplateName("bg_1");
        // Empty strings are saved as well and must come back as empty strings.
        r.setRatio("");
        r.setTempPath("Temp_Path");
        r.setCategory("USER");
        r.setBackgroundPath("/files/orig.png");
        r.setOrientationName("Landscape");
        r.setColorHex("FF0000");
        r.setShapeName("");
        r.setTemplateId(id);
        StickerModel sticker = new StickerModel();
        sticker.setId(id);
        sticker.setOrder(1);
        sticker.setType("STICKER");
        sticker.setStickerPath("s.png");
        DesignLayers layers = new DesignLayers();
        // Orders 2 and 0 are added out of sequence, plus one layer under id + 1, so the read has
        // to both sort and filter.
        layers.textLayers.add(text(id, 2, "top"));
        layers.textLayers.add(text(id, 0, "back"));
        layers.textLayers.add(text(id + 1, 1, "other"));
        layers.stickerLayers.add(sticker);

        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.saveTemplateRecord(r);
        db.saveLayers(layers);
        // The reads below come after close, so the getters must work on a closed helper.
        db.close();

        CreationRecord got = db.getTemplateRecord(id, 1);
        assertEquals(id, got.getTemplateId());
        assertEquals("bg_1", got.getTemplateName());
        assertEquals("", got.getRatio());
        assertEquals("Temp_Path", got.getTempPath());
        assertEquals("USER", got.getCategory());
        assertEquals("/files/orig.png", got.getBackgroundPath());
        assertEquals("Landscape", got.getOrientationName());
        assertEquals("FF0000", got.getColorHex());
        ArrayList<TextInfo> texts = db.getTextInfoList(id);
        assertEquals(2, texts.size());
        assertEquals("back", texts.get(0).getText());
        assertEquals("top", texts.get(1).getText());
        assertEquals(2, texts.get(1).getOrder());
        ArrayList<StickerModel> stickers = db.getComponentInfoList(id, "STICKER");
        assertEquals(1, stickers.size());
        assertEquals("s.png", stickers.get(0).getStickerPath());
        assertEquals(id, stickers.get(0).getId());
        // A sticker saved under id must not show up for id + 1, and a record id that was never
        // saved gives null.
        assertEquals(0, db.getComponentInfoList(id + 1, "STICKER").size());
        assertNull(db.getTemplateRecord(id + 7, 1));
    }
}
