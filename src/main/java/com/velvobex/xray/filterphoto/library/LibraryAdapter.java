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

/**
 * Grid adapter showing one image per URI string in arrayList. The list is held, not copied, so
 * whatever the owner does to it shows up here.
 */
public class LibraryAdapter extends
        RecyclerView.Adapter<LibraryViewHolder> {

    private Context context;
    private final ArrayList<String> arrayList;
    private final XRayClickListener myClickListener;
    private final int screenWidth;
    private final int screenHeight;

    public LibraryAdapter(Context context, ArrayList<String> arrayList, int screenWidth, int screenHeight,
                          XRayClickListener myClickListener) {
        this.context = context;
        this.arrayList = arrayList;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.myClickListener = myClickListener;
    }

    @NonNull
    @Override
    public LibraryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View viewFrame = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.library_adapter, viewGroup, false);
        return new LibraryViewHolder(viewFrame, viewGroup.getContext(), screenWidth, screenHeight);
    }

    @Override
    public void onBindViewHolder(@NonNull final LibraryViewHolder frameCollectionViewHolder, int i) {
        // Glide decodes each image at screenWidth x screenHeight, so a cell loads at about its
        // display size instead of full resolution.
        Glide.with(context).load(arrayList.get(i)).override(screenWidth, screenHeight).into(frameCollectionViewHolder.imgLesson);
        // The bound position is stored as the tag and read back on click, so the listener gets an
        // index into arrayList.
        frameCollectionViewHolder.itemView.setTag(i);
        frameCollectionViewHolder.itemView.setOnClickListener(view -> {
            int id = (int) view.getTag();
            myClickListener.clickOnLogoImage(id);
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
