/*
 * Fills a list of gradient swatches, each label painted with a two-color vertical LinearGradient,
 * and applies the chosen gradient to the main activity's texts when a row is tapped. Binding and
 * clicking pick colors the same way, by position. Rows 0 to 4 use fixed colors, and rows 5 to 9
 * read pairs from the shared state's colors array. Every build stores the new shader in the
 * state's gradientShader and currentShader fields, so binding and tapping both overwrite that
 * shared state. A tap then passes the shader to MainActivity.applyShaderToTexts. The items list
 * only sets the row count; its contents are never read.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;

import java.util.ArrayList;

public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientHolder> {

    /**
     * Shared with whoever built the adapter: binding and taps write gradientShader and
     * currentShader into it, and rows 5 to 9 read color strings from its colors array.
     */
    GradientState state;
    MainActivity activity;
    /**
     * Used only for its size, which decides how many rows the list shows.
     */
    private ArrayList items;

    public GradientAdapter(GradientState state, Context context, ArrayList items) {
        this.state = state;
        this.items = items;
        // Throws ClassCastException unless the given context is a MainActivity; the click handler
        // needs that type to call applyShaderToTexts.
        this.activity = (MainActivity) context;
    }

    @Override
    public GradientHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.gradient_item, parent, false);
        GradientHolder holder = new GradientHolder(view);
        // Keeps the list container from taking focus; this runs again for every holder created,
        // with no further effect after the first.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;

    }

    @Override
    public void onBindViewHolder(GradientHolder holder, int position) {
        // Color.parseColor throws IllegalArgumentException on a malformed string, and a short
        // colors array throws ArrayIndexOutOfBoundsException. Both are caught here and only
        // printed, and the label keeps the shader it had before.
        try {
            // Positions 10 and above match no case, so those labels keep whatever shader the
            // recycled view last held.
            switch (position) {
                case 0:
                    // The gradient runs from y 0 to y 50 in the text's drawing coordinates, with
                    // the first color at stop 0 and the second at stop 1. MIRROR reflects it
                    // beyond that band, so a 100-pixel-tall label fades DKGRAY to CYAN over the
                    // top 50 pixels and back to DKGRAY by the bottom.
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.DKGRAY,
                                    Color.CYAN}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    // Binding also overwrites the shared state, so after a scroll the state holds
                    // the shader of the last bound row, not the last tapped one.
                    state.currentShader = state.gradientShader;
                    // Setting the shader on the label's Paint changes how its text fills;
                    // invalidate then asks for a redraw so the new shader shows at once.
                    holder.label.getPaint().setShader(state.currentShader);
                    holder.label.invalidate();
                    break;
                case 1:
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor("#DD5E89"),
                                    Color.parseColor("#F7BB97")}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
                case 2:
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor("#4CB8C4"),
                                    Color.parseColor("#3CD3AD")}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
                case 3:
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor("#1D2B64"),
                                    Color.parseColor("#F8CDDA")}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
                case 4:
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor("#FF512F"),
                                    Color.parseColor("#F09819")}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
                case 5:
                    // Rows 5 to 9 read color strings from state.colors at index pairs 1/2, 3/4,
                    // 5/6, 12/8 and 9/10. That array needs at least 13 entries for row 8 to bind.
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor(state.colors[1]),
                                    Color.parseColor(state.colors[2])}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
                case 6:
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor(state.colors[3]),
                                    Color.parseColor(state.colors[4])}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
                case 7:
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor(state.colors[5]),
                                    Color.parseColor(state.colors[6])}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
                case 8:
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor(state.colors[12]),
                                    Color.parseColor(state.colors[8])}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
                case 9:
                    state.gradientShader = new LinearGradient(0, 0, 0, 50,
                            new int[]{Color.parseColor(state.colors[9]),
                                    Color.parseColor(state.colors[10])}, new float[]{0, 1},
                            Shader.TileMode.MIRROR);
                    state.currentShader = state.gradientShader;
                    holder.label.getPaint().setShader(state.currentShader);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Can exceed ten, but only positions 0 to 9 get a gradient in binding or on tap.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row; RecyclerView consults this only when stable IDs are enabled.
        return 0;
    }

    /**
     * Non-static, so its click listener can reach the adapter's state and activity fields.
     */
    public class GradientHolder extends RecyclerView.ViewHolder {
        TextView label;
        LinearLayout container;

        public GradientHolder(View itemView) {
            super(itemView);
            // The casts expect gradient_label to be a TextView and gradient_container a
            // LinearLayout in the inflated layout; otherwise construction throws
            // ClassCastException.
            label = (TextView) itemView.findViewById(IdRes.gradient_label);
            container = (LinearLayout) itemView.findViewById(IdRes.gradient_container);
            // Attached once per holder and reads the position only at tap time, so it stays
            // correct after the holder is rebound to another row.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the adapter has pending
                    // updates; that value matches no case, so the tap is ignored.
                    switch (getAdapterPosition()) {
                        case 0:
                            // Builds a fresh shader with the same colors the bound row used for
                            // this position, so the activity receives what the swatch shows.
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.DKGRAY,
                                            Color.CYAN}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            // Unlike binding, the click path has no try/catch, so a bad color
                            // string or a short colors array throws out of onClick.
                            activity.applyShaderToTexts(state.currentShader);

                            break;
                        case 1:
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor("#DD5E89"),
                                            Color.parseColor("#F7BB97")}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            activity.applyShaderToTexts(state.currentShader);
                            break;
                        case 2:

                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor("#4CB8C4"),
                                            Color.parseColor("#3CD3AD")}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            activity.applyShaderToTexts(state.currentShader);
                            break;
                        case 3:
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor("#1D2B64"),
                                            Color.parseColor("#F8CDDA")}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;

                            activity.applyShaderToTexts(state.currentShader);
                            break;
                        case 4:
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor("#FF512F"),
                                            Color.parseColor("#F09819")}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            activity.applyShaderToTexts(state.currentShader);
                            break;
                        case 5:
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor(state.colors[1]),
                                            Color.parseColor(state.colors[2])}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            activity.applyShaderToTexts(state.currentShader);
                            break;
                        case 6:
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor(state.colors[3]),
                                            Color.parseColor(state.colors[4])}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            activity.applyShaderToTexts(state.currentShader);

                            break;
                        case 7:
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor(state.colors[5]),
                                            Color.parseColor(state.colors[6])}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            activity.applyShaderToTexts(state.currentShader);
                            break;
                        case 8:
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor(state.colors[12]),
                                            Color.parseColor(state.colors[8])}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            activity.applyShaderToTexts(state.currentShader);

                            break;
                        case 9:
                            state.gradientShader = new LinearGradient(0, 0, 0, 50,
                                    new int[]{Color.parseColor(state.colors[9]),
                                            Color.parseColor(state.colors[10])}, new float[]{0, 1},
                                    Shader.TileMode.MIRROR);
                            state.currentShader = state.gradientShader;
                            activity.applyShaderToTexts(state.currentShader);

                            break;
                    }

                }
            });
        }

    }
}
