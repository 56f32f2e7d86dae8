package com.telrobex.marksix.fitClass;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.IconRvAdp;
import com.telrobex.marksix.viewHolder.ViewHolder_Icon;

import java.util.ArrayList;
import java.util.List;

public class IconSelector {

    /**
     * The host implements this to receive picked icon codes and the synthetic enter and delete key
     * presses, typically by forwarding them to an input field.
     */
    public interface IconListener {
        void symbol(String iconName);

        void enter(KeyEvent down, KeyEvent up);

        void delete(KeyEvent down, KeyEvent up);
    }

    private RecyclerView iconRv;
    private TextViewAutoFit
            iconNumButton,
            iconFaceButton,
            iconOtherButton,
            iconEnterButton,
            iconDeleteButton;
    private View iconSelectView;
    private IconRvAdp iconRvAdp;
    private Context context;
    private IconListener iconListener;
    private View[] buttons;

    private final int iconRvSpanCount = 3;
    private final String nullTag = "";
    /**
     * The same four KeyEvent objects are reused for every press rather than created per click.
     */
    private final KeyEvent
            keyDeleteDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL),
            keyDeleteUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL),
            keyEnterDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER),
            keyEnterUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);


    /**
     * These indexes double as positions in the buttons array (num, face, other), and currentButton
     * -1 means no tab is active and the grid is hidden.
     */
    private int numButton = 0;
    private int faceButton = 1;
    private int otherButton = 2;
    private int currentButton = -1;

    public IconSelector(Context context, IconListener iconListener) {
        this.context = context;
        this.iconListener = iconListener;

        // initView must come first, because setIconRvAdp calls setButtonColor, which reads buttons
        // and iconRv.
        initView();
        setIconRvAdp();

        // The button setup reads IconUtils lists, such as entry 49 of ic_num. If any step throws
        // (for instance, lists still null or too short), the whole panel is hidden rather than the
        // error propagating.
        try {
            setNumIconButton();
            setFaceIconButton();
            setOtherIconButton();
            setEnterIconButton();
            setDeleteIconButton();
        } catch (Exception e) {
            if (iconSelectView != null)
                iconSelectView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        iconSelectView = View.inflate(context, R.layout.icon_select_layout, null);

        iconRv = iconSelectView.findViewById(R.id.iconSelect_rv);
        iconNumButton = iconSelectView.findViewById(R.id.iconSelect_numButton);
        iconFaceButton = iconSelectView.findViewById(R.id.iconSelect_faceButton);
        iconOtherButton = iconSelectView.findViewById(R.id.iconSelect_otherButton);
        iconEnterButton = iconSelectView.findViewById(R.id.iconSelect_enterButton);
        iconDeleteButton = iconSelectView.findViewById(R.id.iconSelect_deleteButton);

        final int basic = context.getResources().getDimensionPixelOffset(R.dimen.base);
        final int little = context.getResources().getDimensionPixelOffset(R.dimen.little);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(basic, 0, basic, little);

        iconSelectView.setLayoutParams(layoutParams);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, iconRvSpanCount, LinearLayoutManager.HORIZONTAL, false);
        iconRv.setLayoutManager(gridLayoutManager);
        iconRv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Only the three tab buttons are listed, because setButtonColor indexes this array by
        // page. Enter and delete get their alpha effect in their own setup methods.
        buttons = new View[]{iconNumButton, iconFaceButton, iconOtherButton};

        for (View button :
                buttons) {
            BackgroundEffect.setClickAlpha(button);
        }
    }

    public View getView() {
        return iconSelectView;
    }

    private void setIconRvAdp() {
        // This runs with currentButton at -1, so the face tab starts highlighted and the grid
        // visible.
        setButtonColor(faceButton);

        iconRvAdp = new IconRvAdp(IconUtils.ic_face) {
            @Override
            public void onBindViewHolder(ViewHolder_Icon holder, final int position) {
                final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

                // Padding entries from convertNumberList are made invisible with zero height, so
                // they fill a grid slot without showing.
                if (icons.get(position).equals(nullTag)) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                    layoutParams.height = 0;
                    holder.itemView.setLayoutParams(layoutParams);
                } else {
                    // Views are recycled, so a holder that last showed padding must get its height
                    // and visibility back here.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.itemView.setLayoutParams(layoutParams);
                    holder.itemView.setVisibility(View.VISIBLE);

                    super.onBindViewHolder(holder, position);
                    holder.textImage.setText(IconUtils.transFormat(holder.context, icons.get(position)));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click listener captures the position from bind time and sends
                            // that icon's code to the listener.
                            symbol(icons.get(position));
                        }
                    });
                }
            }
        };

        iconRv.setAdapter(iconRvAdp);
    }

    private void setNumIconButton() {
        // Index 49 supplies the label icon and needs ic_num to have at least 50 entries; a shorter
        // list throws and the constructor hides the panel.
        iconNumButton.setText(IconUtils.transFormat(context, IconUtils.ic_num.get(49)));

        iconNumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonColor(numButton);

                final List<String> iconList = convertNumberList(IconUtils.ic_num);
                refreshIconRvAdp(iconList);
            }
        });
    }

    private void setFaceIconButton() {
        iconFaceButton.setText(IconUtils.transFormat(context, IconUtils.ic_face.get(1)));

        iconFaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonColor(faceButton);

                refreshIconRvAdp(IconUtils.ic_face);
            }
        });
    }

    private void setOtherIconButton() {
        iconOtherButton.setText(IconUtils.transFormat(context, IconUtils.ic_star));

        iconOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonColor(otherButton);

                refreshIconRvAdp(IconUtils.ic_other);
            }
        });
    }

    private void setEnterIconButton() {
        iconEnterButton.setText(IconUtils.transFormat(context, IconUtils.ic_return));
        // Enter and delete are not in buttons, so they get the alpha effect here.
        BackgroundEffect.setClickAlpha(iconEnterButton);

        iconEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconListener.enter(keyEnterDown, keyEnterUp);
            }
        });
    }

    private void setDeleteIconButton() {
        iconDeleteButton.setText(IconUtils.transFormat(context, IconUtils.ic_backspace));
        BackgroundEffect.setClickAlpha(iconDeleteButton);

        iconDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconListener.delete(keyDeleteDown, keyDeleteUp);
            }
        });
    }

    /**
     * Every tab is reset to gray first. Clicking the active tab again hides the grid and clears
     * currentButton, while any other tab shows the grid and gets the purple highlight.
     */
    private void setButtonColor(int currentPage) {
        for (View button :
                buttons) {
            button.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
        }

        if (currentButton == currentPage) {
            iconRv.setVisibility(View.GONE);
            currentButton = -1;
        } else {
            iconRv.setVisibility(View.VISIBLE);
            currentButton = currentPage;
            buttons[currentButton].setBackgroundColor(context.getResources().getColor(R.color.colorLightPurple));
        }
    }

    private void symbol(String symbolName) {
        if (iconListener != null)
            iconListener.symbol(symbolName);
    }

    private void refreshIconRvAdp(List<String> iconList) {
        iconRvAdp.setIconList(iconList);
        iconRvAdp.notifyDataSetChanged();
        // Jumping back to the start keeps a new list from opening at the previous list's scroll
        // offset.
        iconRv.scrollToPosition(0);
    }

    /**
     * Convert number icons list for better layouts.
     *
     * @param iconList
     * @return new iconList
     */
    private List<String> convertNumberList(List<String> iconList) {
        final List<String> list = new ArrayList<>();
        final int length = iconList.size();
        // column is the number of grid columns, rounded up. For example, 7 icons with 3 rows give
        // 7/3 = 2 plus 1, so 3.
        int column = length / iconRvSpanCount;

        if (length % iconRvSpanCount != 0)
            column += 1;

        for (int i = 0; i < column; i++) {
            for (int j = 0; j < iconRvSpanCount; j++) {
                // The horizontal grid fills each column top to bottom in groups of three, so item
                // column*j+i is put at row j of column i to make the original order read across
                // rows. With 7 icons the result is 0,3,6,1,4,"",2,5,"", which shows rows 0 1 2 / 3
                // 4 5 / 6.
                final int position = column * j + i;

                if (position >= length) {
                    list.add(nullTag);
                } else {
                    list.add(iconList.get(position));
                }
            }
        }

        return list;
    }
}
