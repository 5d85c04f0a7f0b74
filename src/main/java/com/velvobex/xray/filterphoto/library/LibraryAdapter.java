/*
 * Shows a list of image location strings as a grid of thumbnails. Each holder gets a fixed-size
 * image cell, and Glide loads the string at that position into it. A tap reports the position back
 * through the XRayClickListener given at construction.
 */
package com.velvobex.xray.filterphoto.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvobex.xray.filterphoto.R;
import com.velvobex.xray.filterphoto.listener.XRayClickListener;

import java.util.ArrayList;

public class LibraryAdapter extends
        RecyclerView.Adapter<LibraryViewHolder> {

    /**
     * Used only as the Glide request context in onBindViewHolder.
     */
    private Context context;
    private final ArrayList<String> arrayList;
    private final XRayClickListener myClickListener;
    private final int cellWidth;
    private final int cellHeight;

    public LibraryAdapter(Context context, ArrayList<String> arrayList, int cellWidth, int cellHeight,
                          XRayClickListener myClickListener) {
        this.context = context;
        // The caller's list is kept by reference, so getItemCount and binding see later changes to
        // it.
        this.arrayList = arrayList;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.myClickListener = myClickListener;
    }

    @NonNull
    @Override
    public LibraryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View viewFrame = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.library_adapter, viewGroup, false);
        return new LibraryViewHolder(viewFrame, viewGroup.getContext(), cellWidth, cellHeight);
    }

    @Override
    public void onBindViewHolder(@NonNull final LibraryViewHolder holder, int i) {
        // Glide decodes each image at cellWidth x cellHeight, so a cell loads at about its
        // display size instead of full resolution.
        Glide.with(context).load(arrayList.get(i)).override(cellWidth, cellHeight).into(holder.imageView);
        // The tag holds the position at bind time. The click handler reads it back, so a recycled
        // view reports the item it was last bound to.
        holder.itemView.setTag(i);
        holder.itemView.setOnClickListener(view -> {
            int id = (int) view.getTag();
            myClickListener.clickOnLogoImage(id);
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
