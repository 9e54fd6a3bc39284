/*
 * Builds its screen in code: an EditText filling all the height above a Done button, preloaded
 * from the extras' TEXT, TEXT_COLOR and FONT_NAME. Missing extras become an empty Bundle, so every
 * read falls back to its default. Done writes the edited text into that same Bundle and returns
 * it, so the caller gets back every other extra it sent, unchanged.
 */
package com.rallarel.textDecorator.textmodule;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.rallarel.utils.BundleKeys;

/**
 * Edits full-screen the text of the TextInfo carried in the BundleKeys extras, shown in its font
 * and colour; Done returns all the extras with the new TEXT. An empty text returns nothing.
 */
public class TextDecoratorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        final Bundle info = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        final EditText text = new EditText(this);
        text.setText(info.getString(BundleKeys.TEXT, ""));
        text.setTextColor(info.getInt(BundleKeys.TEXT_COLOR, BundleKeys.DEFAULT_TEXT_COLOR));
        text.setGravity(Gravity.CENTER);
        try {
            // Without FONT_NAME the path becomes fonts/null, which fails to load and leaves the
            // default face.
            text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + info.getString(BundleKeys.FONT_NAME)));
        } catch (RuntimeException e) {
            // unknown font: the default face stays
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no result is set, the caller sees the activity as cancelled.
                if (text.length() != 0) {
                    info.putString(BundleKeys.TEXT, text.getText().toString());
                    setResult(RESULT_OK, new Intent().putExtras(info));
                }
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A width of -1 is MATCH_PARENT. A height of 0 with weight 1 gives the editor all the
        // height the button leaves.
        root.addView(text, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(done);
        setContentView(root);
    }
}
