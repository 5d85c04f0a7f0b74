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

    ImageView imgLesson;

    public LibraryViewHolder(@NonNull View itemView, Context context, int screenWidth, int screenHeight) {
        super(itemView);

        RelativeLayout rlLayout = itemView.findViewById(R.id.frameRowView);

        imgLesson = new ImageView(context);
        imgLesson.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image takes the full cell width and a fixed height of screenHeight, with 5-pixel
        // margins. FIT_XY stretches it to fill that box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        params.setMargins(5, 5, 5, 5);
        rlLayout.addView(imgLesson, params);
    }
}
