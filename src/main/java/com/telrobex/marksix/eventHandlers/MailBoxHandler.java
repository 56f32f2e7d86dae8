/*
 * Shows one mail item in a dialog as soon as the handler is built, and records in Firebase when
 * the user presses its button. The constructor stores the context and item, builds the dialog,
 * then shows it. For a gift item, a row of gift tiles is added to the dialog, and the title and
 * button get a gift icon in front. Pressing the positive button dismisses the dialog and writes a
 * server timestamp under the user's mail event node, keyed by the item key.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.telrobex.marksix.R;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.firebaseClass.MailBoxItem;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.singletonClass.UserProfile;

public class MailBoxHandler {

    private Context context;
    /**
     * Null until setMailDialog runs. Both setGift and the constructor's show call depend on it.
     */
    private BaseDialog mailDialog;
    private MailBoxItem mailBoxItem;
    private final String GIFT_TYPE_MONEY = "money";
    private final String GIFT_TYPE_POINT = "point";

    public MailBoxHandler(Context context, MailBoxItem mailBoxItem){
        this.context = context;
        this.mailBoxItem = mailBoxItem;

        // Must come before show, because mailDialog is only created inside this call.
        setMailDialog();

        mailDialog.show();
    }

    private void setMailDialog() {
        // The message goes in through the builder. The title and button are set on the built
        // dialog afterwards.
        SpannableStringBuilder message = IconUtils.transFormat(context, mailBoxItem.getMessage());
        mailDialog = new BaseDialog.Builder(context)
                .setMessage(message)
                .build();

        SpannableStringBuilder title = IconUtils.transFormat(context, mailBoxItem.getTitle());
        SpannableStringBuilder positiveBtnText;


        if(mailBoxItem.isGift()) {
            // Runs after build, because setGift adds its row straight into mailDialog.
            setGift();
            // String.format takes the plain text of the first converted title, so the text is
            // converted again with the gift tag in front.
            title = IconUtils.transFormat
                    (context, String.format("%s %s", "[ic_gift]", title));

            positiveBtnText = IconUtils.transFormat
                    (context, String.format("%s領取", "[ic_gift]"));
        } else {
            positiveBtnText = new SpannableStringBuilder("確認");
        }

        mailDialog.setTitle(title);
        mailDialog.setPositiveButton(positiveBtnText, new BaseDialog.OnClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View v) {
                dialog.dismiss();
                // Gift and plain items both write here. The stored value is
                // event/getMailEvent/<uid>/<item key> = the server's own time.
                FirebaseDatabase.getInstance().getReference("event/getMailEvent/" + UserProfile.get().getUid())
                        .child(mailBoxItem.getKey()).setValue(ServerValue.TIMESTAMP);
            }
        });

    }

    private void setGift(){
        GiftLayout giftLayout = new GiftLayout(context);

        // Adds one tile per gift item, in list order. GiftLayout's addView reverses that order on
        // screen.
        for(MailBoxItem.GiftItem giftItem : mailBoxItem.getGiftItems()){
            Gift gift = new Gift(context);
            gift.setCount(giftItem.getGiftCount().intValue());

            // A gift type other than money or point keeps its count but gets no image.
            switch(giftItem.getGiftType()) {
                case GIFT_TYPE_MONEY:
                    gift.setImage(R.drawable.ic_marksix_money);
                    break;
                case GIFT_TYPE_POINT:
                    gift.setImage(R.drawable.ic_marksix_point);
                    break;
            }
            giftLayout.addView(gift);
        }

        mailDialog.addView(giftLayout);
    }

    class GiftLayout extends LinearLayout{


        private int layoutSpLR = getResources().getDimensionPixelOffset(R.dimen.veryLarge);
        private int layoutSpTB = getResources().getDimensionPixelOffset(R.dimen.verySmall);
        private int spaceMargins = getResources().getDimensionPixelOffset(R.dimen.verySmall);
        /**
         * Used as the number of placeholder spaces, not as LinearLayout's weight sum.
         */
        private int weightSum = 4;

        public GiftLayout(Context context) {
            super(context);

            initLayout();
            getSpace();
            // Four spaces of weight 1, so each slot takes a quarter of the row before any gift
            // arrives.
            for(int index = 0; index < weightSum; index++){
                addView(getSpace());
            }
        }

        // New gifts go to the front and take the place of one placeholder space
        @Override
        public void addView(View child) {
            // Adds at index 0, so later gifts appear left of earlier ones. With two gifts:
            // [G1,S,S,S,S] becomes [G1,S,S,S], then [G2,G1,S,S,S] becomes [G2,G1,S,S]. A fifth
            // gift finds no space to remove, so the row holds five slots of a fifth each.
            super.addView(child, 0);

            // The constructor's spaces also pass through this override. Returning early keeps them
            // from removing each other.
            if(child instanceof Space) return;

            for(int index = 0; index < getChildCount(); index++){
                View view = getChildAt(index);
                if(view instanceof Space) {
                    removeViewAt(index);
                    break;
                }
            }

        }

        private void initLayout(){
            setOrientation(LinearLayout.HORIZONTAL);
            setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Wide side padding, a small bottom gap and no top padding.
            setPadding(layoutSpLR, 0, layoutSpLR, layoutSpTB);
        }

        /**
         * Uses the same zero width, weight 1 and small margins as a Gift tile, so a placeholder
         * and a tile take equal width.
         */
        private View getSpace(){
            Space space = new Space(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f);
            params.setMargins(spaceMargins, spaceMargins, spaceMargins, spaceMargins);
            space.setLayoutParams(params);
            space.setVisibility(VISIBLE);
            return space;
        }

    }

    class Gift extends FrameLayout{

        public ImageViewAutoFit giftImage;
        public TextViewAutoFit giftCount;

        /**
         * Corner radius is half the veryLittle dimension.
         */
        private int radius = getResources().getDimensionPixelOffset(R.dimen.veryLittle) / 2;
        private int stroke = 1;
        private int backgroundColor = getResources().getColor(R.color.colorBlackBrown);
        private int padding = getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        private int margins = getResources().getDimensionPixelOffset(R.dimen.verySmall);
        private int giftImagePadding = getResources().getDimensionPixelOffset(R.dimen.verySmall);
        private float giftCountSize = getResources().getDimension(R.dimen.mini);


        public Gift(Context context){
            super(context);

            initLayout();
            initGiftImage();
            initGiftCount();

            // FrameLayout stacks the count over the image. Both fill the tile under default frame
            // parameters.
            addView(giftImage);
            addView(giftCount);

        }

        public Gift setCount(int count){
            // A count of 3 shows as "x3".
            giftCount.setText(String.format("x%d", count));
            return this;
        }

        public Gift setImage(int id){
            giftImage.setImageResource(id);
            return this;
        }

        private void initLayout(){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
            );
            params.setMargins(margins,margins, margins, margins);
            setLayoutParams(params);
            setPadding(padding,padding,padding,padding);
            // A yellow one-unit border around the dark brown fill.
            BackgroundEffect.setStrokeBackground(Gift.this, radius, stroke, Color.YELLOW, backgroundColor);
        }

        private void initGiftImage(){
            giftImage = new ImageViewAutoFit(getContext());
            giftImage.setPadding(giftImagePadding, giftImagePadding, giftImagePadding, giftImagePadding);
        }

        private void initGiftCount(){
            giftCount = new TextViewAutoFit(getContext());
            giftCount.setTextColor(Color.WHITE);
            // getDimension already returns pixels, so the size is applied in pixel units to avoid
            // scaling it twice.
            giftCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, giftCountSize);
            giftCount.setTypeface(Typeface.DEFAULT_BOLD);
            giftCount.setIncludeFontPadding(false);
            // Places the count text in the tile's bottom end corner, over the image.
            giftCount.setGravity(Gravity.END | Gravity.BOTTOM);

        }

    }

}
