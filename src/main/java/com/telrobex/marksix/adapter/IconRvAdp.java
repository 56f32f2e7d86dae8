/*
 * Shows one row per string in icons, though binding reads only the list's size and never the
 * strings. Each bound row gets the click alpha effect from BackgroundEffect.
 */
package com.telrobex.marksix.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.viewHolder.ViewHolder_Icon;

import java.util.List;

public class IconRvAdp extends RecyclerView.Adapter<ViewHolder_Icon> {
    public List<String> icons;

    public IconRvAdp() {}

    public IconRvAdp(List<String> icons) {
        this.icons = icons;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter to refresh the rows.
     */
    public void setIconList(List<String> icons) {
        this.icons = icons;
    }

    @NonNull
    @Override
    public ViewHolder_Icon onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View mView = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_Icon(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder_Icon holder, int position) {
        BackgroundEffect.setClickAlpha(holder.itemView);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of throwing.
        return icons == null ? 0 : icons.size();
    }
}
