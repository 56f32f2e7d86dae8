/*
 * Binds a key/value profile row to views that already exist in the inflated layout, found by id
 * rather than built in code. setView must run first because setKey and setValue use the fields it
 * fills. Both texts use the same size, the base dimension rounded to whole pixels.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_UserData extends RecyclerView.ViewHolder {

    public Context context;
    public LinearLayout rootLayout;
    public TextViewAutoFit key;
    public TextViewAutoFit value;
    /**
     * getDimensionPixelOffset truncates to an int, so the size is a whole number of pixels and is
     * applied with COMPLEX_UNIT_PX.
     */
    public final int TEXT_SIZE = itemView.getResources().getDimensionPixelOffset(R.dimen.base);

    public ViewHolder_UserData(View itemView) {
        super(itemView);
        context=itemView.getContext();
        // The call order matters: key and value are null until setView runs, and setKey and
        // setValue would then throw.
        setView();
        setRootLayout();
        setKey();
        setValue();
    }

    private void setView() {
        key = itemView.findViewById(R.id.item_userProfile_key);
        value = itemView.findViewById(R.id.item_userProfile_value);
    }

    private void setRootLayout() {

        // Only the root's layout params change here; its orientation and children come from the
        // inflated layout.
        rootLayout = itemView.findViewById(R.id.item_userProfile_rootLayout);

        LinearLayout.LayoutParams rootLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLayoutLP);
    }
        private void setKey(){

            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        }

        private void setValue(){

            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        }
    }
