package com.velvobex.xray.filterphoto.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvobex.xray.filterphoto.R;

/**
 * Cell holder that builds its ImageView in code and adds it to frameRowView.
 */
public class LibraryViewHolder extends
        RecyclerView.ViewHolder {

    ImageView imageView;

    public LibraryViewHolder(@NonNull View itemView, Context context, int cellWidth, int cellHeight) {
        super(itemView);

        RelativeLayout rlLayout = itemView.findViewById(R.id.frameRowView);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image takes the full cell width and a fixed height of cellHeight, with 5-pixel
        // margins. FIT_XY stretches it to fill that box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
        params.setMargins(5, 5, 5, 5);
        rlLayout.addView(imageView, params);
    }
}
