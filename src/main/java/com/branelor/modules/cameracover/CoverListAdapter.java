/*
 * Binds a caller-owned list of string maps to rows of camera_cover_list_item, loading each row's
 * image through the supplied Glide RequestManager and passing delete and share taps to the
 * listener as adapter positions. The listener gets only a position, so it looks the row up with
 * getItem or drops it with removeItem. addItem and removeItem change the shared list and notify
 * the RecyclerView, which keeps the rows in step with it.
 */
package com.branelor.modules.cameracover;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.branelor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The saved covers: each row shows the cover's title and image, with delete and share actions. */
public class CoverListAdapter extends RecyclerView.Adapter<CoverListAdapter.ViewHolder> {

    public interface CoverActionListener {
        void onDeleteRequested(int position);

        void onShareRequested(int position);
    }

    /**
     * The constructor stores the caller's list itself rather than a copy, so the RecyclerView is
     * not told about changes made outside addItem and removeItem.
     */
    private final ArrayList<HashMap<String, String>> items;
    private final RequestManager requestManager;
    private final CoverActionListener listener;

    public CoverListAdapter(ArrayList<HashMap<String, String>> items, RequestManager requestManager,
                            CoverActionListener listener) {
        this.items = items;
        this.requestManager = requestManager;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;
        final View delete;
        final View share;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cover_title);
            image = view.findViewById(R.id.cover_image);
            delete = view.findViewById(R.id.cover_delete);
            share = view.findViewById(R.id.cover_share);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.camera_cover_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each row reads the "title" and "imagePath" keys of its map.
        Map<String, String> item = items.get(position);
        holder.title.setText(item.get("title"));
        requestManager.load(item.get("imagePath")).into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows above are inserted or removed; it can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.onDeleteRequested(holder.getAdapterPosition());
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareRequested(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Map<String, String> getItem(int position) {
        return items.get(position);
    }

    public void addItem(HashMap<String, String> item) {
        items.add(item);
        // The new item is always appended, so a list growing from 3 to 4 items reports an
        // insertion at position 3.
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException here, before the adapter is
        // notified.
        items.remove(position);
        notifyItemRemoved(position);
    }
}
