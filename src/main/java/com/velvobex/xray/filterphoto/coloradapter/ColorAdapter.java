/*
 * Builds the editor's colour strip from the static XrayWorkingActivity.colorCode array, whose
 * first two slots are control cells rather than colours. Each cell is a bare ImageView made in
 * code, and recycled views are fully reset on every bind. A tap reports the cell's current
 * position, and the listener decides what 0, 1 or a colour index means.
 */
package com.velvobex.xray.filterphoto.coloradapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvobex.xray.filterphoto.R;
import com.velvobex.xray.filterphoto.XrayWorkingActivity;
import com.velvobex.xray.filterphoto.listener.ColorImageClickListener;

/**
 * One cell per entry of XrayWorkingActivity.colorCode: the picker icon, the no-colour icon, then
 * a swatch of each colour. A tap hands the position to the listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private final ColorImageClickListener colorImageClickListener;

    public ColorAdapter(ColorImageClickListener colorImageClickListener) {
        this.colorImageClickListener = colorImageClickListener;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(viewGroup.getContext());
        // 40 dp converted to pixels: on a density of 2.0 this gives 80 px. The margins on the next
        // line are raw pixels, not dp.
        int size = (int) (40 * viewGroup.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        params.setMargins(4, 4, 4, 4);
        imageView.setLayoutParams(params);
        return new ColorViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        // Views are recycled, so every branch sets both the background and the image. Otherwise a
        // swatch could keep a picker icon, or an icon could keep an old colour.
        if (position == 0) {
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageResource(R.drawable.color_picker);
        } else if (position == 1) {
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageResource(R.drawable.no_color);
        } else {
            imageView.setImageDrawable(null);
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
            // every entry from index 2 onward must be a valid colour string such as "#RRGGBB".
            // Entries 0 and 1 are never parsed.
            imageView.setBackgroundColor(Color.parseColor(XrayWorkingActivity.colorCode[position]));
        }
        // The position is read at tap time rather than captured at bind time, so a cell that has
        // moved reports its current slot. During a layout change this can be
        // RecyclerView.NO_POSITION (-1).
        imageView.setOnClickListener(view -> colorImageClickListener.clickOnImage(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The count includes the two control slots, so the array needs at least two entries for
        // both icons to show.
        return XrayWorkingActivity.colorCode.length;
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ColorViewHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
