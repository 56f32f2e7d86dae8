/*
 * Shows a fixed number of menu entries and hands each holder to the MenuBindViewHolder callback
 * given to the constructor, which fills it. The outline colour and margin ratio are applied in
 * onCreateViewHolder, so the setters affect only holders created after they are called.
 */
package com.telrobex.marksix.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;

public class MenuRvAdp extends RecyclerView.Adapter<ViewHolder_Menu> {

    private int menuCount;
    private MenuBindViewHolder menuBindViewHolder;
    private int textOutlineColor = Color.BLUE; // default Color.BLUE
    /**
     * 1.0 means the holder's image margins are left as they are.
     */
    private float marginsRatio = 1.0f; // default 為 1.0

    public MenuRvAdp(int menuCount, MenuBindViewHolder menuBindViewHolder) {
        this.menuCount = menuCount;
        this.menuBindViewHolder = menuBindViewHolder;
    }

    /**
     * Must be called before holders are created to reach every row; existing holders keep their
     * old margins.
     */
    public void setMarginsRatio(float marginsRatio) {
        this.marginsRatio = marginsRatio;
    }

    public void setTextOutlineColor(int textOutlineColor) {
        this.textOutlineColor = textOutlineColor;
    }

    @NonNull
    @Override
    public ViewHolder_Menu onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        @SuppressLint("InflateParams") View mView = View.inflate(parent.getContext(), R.layout.empty_framelayout, null);
        ViewHolder_Menu holder = new ViewHolder_Menu(mView);
        holder.setTextOutline(textOutlineColor);
        if (marginsRatio != 1.0f)
            holder.setImageMarginsRatio(marginsRatio); // 1.0 免改
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder_Menu holder, int position) {
        // The callback gets no position and must read it from the holder.
        menuBindViewHolder.menuBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        // Fixed by the constructor; nothing here changes it.
        return menuCount;
    }

    public interface MenuBindViewHolder {
        void menuBindViewHolder(ViewHolder_Menu holder);
    }
}
