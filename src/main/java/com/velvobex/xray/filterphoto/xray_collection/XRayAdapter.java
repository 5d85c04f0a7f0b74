/*
 * Feeds a grid from a fixed list of eight drawables, each shown in a square ImageView of cellSize
 * pixels. On every bind the cell gets its picture and a click listener that captures that
 * drawable's resource id. A tap therefore reports the drawable itself rather than its position.
 */
package com.velvobex.xray.filterphoto.xray_collection;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvobex.xray.filterphoto.R;
import com.velvobex.xray.filterphoto.listener.XRayClickListener;

/**
 * Grid of the X-ray sticker drawables, each cell cellSize square. A tap hands the drawable's
 * resource id to the listener.
 */
public class XRayAdapter extends RecyclerView.Adapter<XRayAdapter.XRayViewHolder> {
    /**
     * The order here is the grid order, and getItemCount reads the length, so adding an id adds a
     * cell.
     */
    private static final int[] X_RAY_STICKERS = {R.drawable.xray_1, R.drawable.xray_2, R.drawable.xray_3,
            R.drawable.xray_4, R.drawable.xray_5, R.drawable.xray_6, R.drawable.xray_7, R.drawable.xray_8};

    private final Context context;
    private final XRayClickListener xRayClickListener;
    /**
     * In pixels, and used for both width and height.
     */
    private final int cellSize;

    public XRayAdapter(Context context, XRayClickListener xRayClickListener, int cellSize) {
        this.context = context;
        this.xRayClickListener = xRayClickListener;
        this.cellSize = cellSize;
    }

    @NonNull
    @Override
    public XRayViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        // The padding is 8 px on each side, leaving cellSize minus 16 for the picture: a 120 px
        // cell shows a 104 px image.
        imageView.setPadding(8, 8, 8, 8);
        return new XRayViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull XRayViewHolder holder, int i) {
        int resId = X_RAY_STICKERS[i];
        ((ImageView) holder.itemView).setImageResource(resId);
        // The listener is replaced on every bind, so a recycled cell reports the id it now shows,
        // not the one it showed before.
        holder.itemView.setOnClickListener(view -> xRayClickListener.clickOnLogoImage(resId));
    }

    @Override
    public int getItemCount() {
        return X_RAY_STICKERS.length;
    }

    static class XRayViewHolder extends RecyclerView.ViewHolder {
        XRayViewHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
