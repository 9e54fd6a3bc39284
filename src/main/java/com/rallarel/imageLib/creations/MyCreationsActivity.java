/*
 * Loads all creation records from the database once and turns each thumbnail path into a
 * GalleryItem. The items are shown in a two-column grid built in code, with no layout file. items
 * and records share indexes, so a tapped position picks the matching record.
 */
package com.rallarel.imageLib.creations;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallarel.adapters.ThumbnailAdapter;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.resources.database.CreationRecord;
import com.rallarel.resources.database.DatabaseHelper;
import com.rallarel.resources.models.GalleryItem;

import java.util.ArrayList;

/** The saved creations as a grid of thumbnails; a tap reopens one in the editor. */
public class MyCreationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        final ArrayList<CreationRecord> records = db.getTemplateRecords();
        // The records are already in memory, so the database is closed before the views are built.
        db.close();
        ArrayList<GalleryItem> items = new ArrayList<>();
        for (CreationRecord record : records) {
            GalleryItem item = new GalleryItem();
            item.image = record.getThumbnailPath();
            items.add(item);
        }
        ThumbnailAdapter adapter = new ThumbnailAdapter(this, "MyCreations", items);
        adapter.setOnItemClickListener(new ThumbnailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MyCreationsActivity.this, MainActivity.class);
                intent.putExtra("DESIGN_TYPE_KEY", "USER");
                // Passes the stored template id with the USER design type.
                intent.putExtra("DESIGN_ID_KEY", records.get(position).getTemplateId());
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops
                // what sits above it, instead of stacking a new one. finish then removes this
                // screen too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        setContentView(grid);
    }
}
