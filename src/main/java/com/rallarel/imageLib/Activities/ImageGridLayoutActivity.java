/*
 * Its content comes from LayoutIds.activity_image_grid, whose GridView is looked up by
 * IdRes.grid_view and filled by an ImageAdapter built for the requested mode.
 */
package com.rallarel.imageLib.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallarel.adapters.ImageAdapter;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;

/** A grid of the asset images of the mode in extra "code"; a tap returns its position as "id". */
public class ImageGridLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_image_grid);
        GridView gridView = findViewById(IdRes.grid_view);
        // A missing code extra falls back to 0.
        gridView.setAdapter(new ImageAdapter(this, getIntent().getIntExtra("code", 0)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the grid index, so the caller must map it back through the same
                // adapter order. Leaving with Back, without a tap, leaves the result as
                // RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("id", position));
                finish();
            }
        });
    }
}
