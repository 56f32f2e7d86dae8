/*
 * Builds a RecyclerView that shows a fixed grid of menu items, with binding left to a
 * MenuRvAdp.MenuBindViewHolder supplied by the caller. The Builder collects span count, item
 * count, background and adapter styling. The constructor copies these and creates the grid at
 * once, exposing it as itemView and the adapter as menuAdp.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.telrobex.marksix.adapter.MenuRvAdp;

public class View_Menu {
    public View itemView;
    public Context context;

    public MenuRvAdp menuAdp;

    private RecyclerView menuRv;

    private MenuRvAdp.MenuBindViewHolder menuBindViewHolder;

    private int spanCount;
    private int menuCount;
    private int backgroundResource;
    private int textOutlineColor;
    private float imageMarginsRatio;

    private View_Menu(Builder builder) {
        initValue(builder);
        itemView = initMenuRv();
    }

    private void initValue(Builder builder) {
        this.context = builder.context;
        this.spanCount = builder.spanCount;
        this.menuCount = builder.menuCount;
        this.menuBindViewHolder = builder.menuBindViewHolder;
        this.backgroundResource = builder.backgroundResource;
        this.textOutlineColor = builder.textOutlineColor;
        this.imageMarginsRatio = builder.imageMarginsRatio;
    }

    private View initMenuRv() {
        menuRv = new RecyclerView(context);
        menuRv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        menuRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // -1, the Builder default, means no background is set.
        if (backgroundResource != -1) menuRv.setBackgroundResource(backgroundResource);
        // Scrolling is turned off in both directions, so the grid never scrolls by itself. Change
        // animations are then switched off, so a changed item redraws in place instead of
        // crossfading.
        menuRv.setLayoutManager(new GridLayoutManager(context, spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        ((SimpleItemAnimator) menuRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menuAdp = new MenuRvAdp(menuCount, menuBindViewHolder);
        menuAdp.setTextOutlineColor(textOutlineColor);
        // The ratio is passed only when it differs from 1, so with the default the adapter keeps
        // its own margin setting.
        if (imageMarginsRatio != 1) menuAdp.setMarginsRatio(imageMarginsRatio);
        menuRv.setAdapter(menuAdp);

        return menuRv;
    }

    public static class Builder {
        private Context context;

        private MenuRvAdp.MenuBindViewHolder menuBindViewHolder;

        /**
         * With these defaults, the six items fill one row of six columns.
         */
        private int spanCount = 6;
        private int menuCount = 6;
        private int backgroundResource = -1;
        private int textOutlineColor = Color.BLUE;
        private float imageMarginsRatio = 1.0f;

        /**
         * The bind callback is required up front because build creates the adapter with it.
         */
        public Builder(Context context, MenuRvAdp.MenuBindViewHolder menuBindViewHolder) {
            this.context = context;
            this.menuBindViewHolder = menuBindViewHolder;
        }

        public Builder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder setImageMarginsRatio(float ratio) {
            this.imageMarginsRatio = ratio;
            return this;
        }

        public Builder setMenuCount(int menuCount) {
            this.menuCount = menuCount;
            return this;
        }

        public Builder setTextOutlineColor(int color) {
            this.textOutlineColor = color;
            return this;
        }

        public Builder setBackgroundResource(int resId) {
            this.backgroundResource = resId;
            return this;
        }

        public View_Menu build() {
            return new View_Menu(this);
        }
    }
}
