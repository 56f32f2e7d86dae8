/*
 * Shows a list of strings, one per row, each set into the holder's text view.
 */
package com.telrobex.marksix.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.viewHolder.ViewHolder_Text;

import java.util.List;

public class TextRvAdp extends RecyclerView.Adapter<ViewHolder_Text>{
    private List<String> list;

    /**
     * Replaces the list without notifying the RecyclerView, so a caller changing data after the
     * adapter is attached has to trigger the refresh itself.
     */
    public void setTextList(List<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder_Text onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_Text(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder_Text holder, int position) {
        holder.text.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return list == null ? 0 : list.size();
    }
}
