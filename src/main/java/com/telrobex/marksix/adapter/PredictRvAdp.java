/*
 * Shows users' number predictions as cards, one per PredictItem, each with avatar, name,
 * popularity and score, a row of action buttons and up to numGroup rows of numbered balls.
 * onBindViewHolder runs the set* helpers in a fixed order and then colours every ball row by
 * whether its draw is settled, being drawn, open to the viewer or locked. The shared hide list
 * holds one expand flag per adapter position. The zoom button flips that flag and calls
 * notifyItemChanged, and while an item is collapsed the binding hides rows from index hideCount
 * onward. Many branches compare the item's uid with UserProfile's uid, so the viewer's own
 * predictions are shown and handled differently.
 */
package com.telrobex.marksix.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.dialogs.UserOption;
import com.telrobex.marksix.eventHandlers.PredictNumberHandler;
import com.telrobex.marksix.eventHandlers.ReportHandler;
import com.telrobex.marksix.eventHandlers.SubscribePredictHandler;
import com.telrobex.marksix.firebaseClass.PredictItem;
import com.telrobex.marksix.fitClass.AvatarUtil;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.viewHolder.ViewHolder_PredictList;

import java.util.ArrayList;
import java.util.List;

public class PredictRvAdp extends RecyclerView.Adapter<ViewHolder_PredictList> {
    /**
     * Source list, replaced as a whole by setPredictData. Adapter positions index both this list
     * and hide, so the two have to stay the same length.
     */
    private List<PredictItem> predictItems;
    // Per item: true when every number list is shown, false when only the first hideCount are
    private List<Boolean> hide = new ArrayList<>();
    /**
     * Number of rows shown while an item is collapsed. Only items with more rows than this get an
     * active zoom button.
     */
    private final int hideCount = 3;


    public PredictRvAdp(List<PredictItem> predictItems) {
        setPredictData(predictItems);
    }

    /**
     * Swaps in a new list and rebuilds the expand flags so they line up with it by position. It
     * does not notify the RecyclerView, so a caller changing data on an attached adapter has to
     * trigger the refresh itself.
     */
    public void setPredictData(List<PredictItem> predictItems){
        this.predictItems = predictItems;
        initHideStatus();
    }

    /**
     * A list of one item, or an empty list, gets a single true flag, so a lone item starts
     * expanded. Longer lists start with every item collapsed; for example, 4 items give four false
     * flags.
     */
    private void initHideStatus(){
        hide.clear();
        if(predictItems.size() <= 1){
            hide.add(true);
        }else {
            for(int i = 0 ; i < predictItems.size() ; i++){
                hide.add(false);
            }
        }
    }

    public void setAvatar(final ViewHolder_PredictList holder, PredictItem predictItem){
        AvatarUtil.setAvatar(predictItem.getUid(), predictItem.getUserAvatar(), holder.avatarImage);
    }

    /**
     * Tapping the left user area opens the UserOption menu, with all menu entries added, for the
     * poster's uid.
     */
    private void setUserLayoutClick(final ViewHolder_PredictList holder, final PredictItem predictItem){
        BackgroundEffect.setClickAlpha(holder.leftLayout);
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps and taps on a holder that is no longer bound to a
                // position; RecyclerView reports -1 as NO_POSITION. Every click handler in this
                // adapter uses the same guard.
                if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                    return;
                }
                new UserOption.Builder(holder.context, predictItem.getUid())
                        .addAllMenu()
                        .show();
            }
        });
    }

    public void setUserName(final ViewHolder_PredictList holder, PredictItem predictItem){
        holder.userName.setText(predictItem.getUserName());
    }

    @SuppressLint("DefaultLocale")
    public void setOtherData(final ViewHolder_PredictList holder, PredictItem predictItem){
        // The score is rounded up, so 79.2 becomes 80 and is shown in magenta. Scores from 50 to
        // 79 are red and anything lower is white.
        long roundedScore = (int)Math.ceil(predictItem.getEvaluationScore());
        int scoreTextColor = roundedScore >= 80 ? Color.MAGENTA : roundedScore >= 50 ? Color.RED : Color.WHITE;

        String scoreTemp = String.format("%s評價 %6d", "[ic_star]", (int)Math.ceil(predictItem.getEvaluationScore()));
        SpannableStringBuilder ssb_score = IconUtils.transFormat(holder.context, scoreTemp);
        // The colour span is counted back from the end and covers the last seven characters: the
        // space and the six-wide padded number. For example, a score of 85 is four pad spaces
        // followed by 85.
        ssb_score.setSpan(new ForegroundColorSpan(scoreTextColor), ssb_score.length()-7, ssb_score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String popularityTemp = String.format("%s聲望 %6d", "[ic_popularity]", predictItem.getPopularity());
        SpannableStringBuilder ssb_popularity = IconUtils.transFormat(holder.context, popularityTemp);

        // The first info slot gets popularity and the second gets the score.
        holder.info[0].setText(ssb_popularity);
        holder.info[1].setText(ssb_score);
    }

    private void setButtonReport(final ViewHolder_PredictList holder, final PredictItem predictItem){
        // The report button is hidden on the viewer's own prediction. INVISIBLE rather than GONE
        // keeps its weighted slot, so the other buttons keep their widths.
        if(predictItem.getUid().equals(UserProfile.get().getUid())){
            holder.button[0].setVisibility(View.INVISIBLE);
            holder.button[0].setOnClickListener(null);
        }else {
            holder.button[0].setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.button[0].getLayoutParams();
        // The weights 0.65, 0.5 and 0.7 set on buttons 0, 1 and 3 share the row with button 2,
        // whose weight is left as inflated.
        param.weight = 0.65f;
        holder.button[0].setLayoutParams(param);
        SpannableStringBuilder ssb = IconUtils.transFormat(holder.context, String.format("%s檢舉", "[ic_report]"));
        holder.button[0].setText(ssb);
        BackgroundEffect.setClickBackground(holder.button[0], R.drawable.bg_button_light_red, R.drawable.bg_button_click);
        holder.button[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                    return;
                }
                new ReportHandler(holder.context, predictItem.getUid()).show();
            }
        });
    }

    /**
     * Only sets the weight of the second button; nothing else about it is bound here.
     */
    private void setButtonTemp(final ViewHolder_PredictList holder, final PredictItem predictItem){
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.button[1].getLayoutParams();
        param.weight = 0.5f;
        holder.button[1].setLayoutParams(param);
    }

    /**
     * For the viewer's own item this button offers posting the next prediction; it is greyed and
     * inert once isNextPredict is true. For any other poster it offers unlocking, which is active
     * only while a next prediction exists and the viewer has no subscription for the period from
     * getLastKey.
     */
    private void setButtonSub(final ViewHolder_PredictList holder, final PredictItem predictItem){
        holder.button[2].setVisibility(View.VISIBLE);
        if(predictItem.getUid().equals(UserProfile.get().getUid())){
            SpannableStringBuilder ssb = IconUtils.transFormat(holder.context, String.format("%s%s", "[ic_post_predict]", "下期報號"));
            holder.button[2].setText(ssb);
            if(predictItem.isNextPredict()){
                holder.button[2].setBackgroundResource(R.drawable.bg_button_gray);
                // Holders are recycled, so the listener is cleared in case the holder still
                // carries one from an earlier bind.
                holder.button[2].setOnClickListener(null);
            }else {
                BackgroundEffect.setClickBackground(holder.button[2], R.drawable.bg_button_turquoise, R.drawable.bg_button_click);
                holder.button[2].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                            return;
                        }
                        // Only the constructor is called; no method is invoked on the handler
                        // here.
                        new PredictNumberHandler(holder.context);
                    }
                });
            }
        }else {
            if(predictItem.isNextPredict() && !predictItem.isSubscribe(predictItem.getLastKey())){
                SpannableStringBuilder ssb = IconUtils.transFormat(holder.context, String.format("%s%s", "[ic_lock]", "解鎖號碼"));
                holder.button[2].setText(ssb);
                BackgroundEffect.setClickBackground(holder.button[2], R.drawable.bg_button_turquoise, R.drawable.bg_button_click);
                holder.button[2].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                            return;
                        }
                        // Subscribes to the poster's uid, using the item view's context.
                        new SubscribePredictHandler(holder.itemView.getContext()).subscribe(predictItem.getUid());
                    }
                });
            }else {
                SpannableStringBuilder ssb = IconUtils.transFormat(holder.context, String.format("%s%s", "[ic_lock]", "解鎖號碼"));
                holder.button[2].setText(ssb);
                holder.button[2].setBackgroundResource(R.drawable.bg_button_gray);
                holder.button[2].setOnClickListener(null);
            }
        }
    }

    private void setButtonZoom(final ViewHolder_PredictList holder, final PredictItem predictItem){
        holder.button[3].setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.button[3].getLayoutParams();
        param.weight = 0.7f;
        holder.button[3].setLayoutParams(param);
        SpannableStringBuilder ssb;
        // The label follows the current flag: an expanded item shows the collapse label and a
        // collapsed item shows the more label.
        if(hide.get(holder.getAbsoluteAdapterPosition())){
            ssb = IconUtils.transFormat(holder.context, String.format("%s收合", "[ic_triangle_up]"));
        }else {
            ssb = IconUtils.transFormat(holder.context, String.format("%s更多", "[ic_triangle_down]"));
        }
        holder.button[3].setText(ssb);

        // Only items with more than hideCount rows can toggle. For example, an item with exactly 3
        // rows gets a grey button with no listener.
        if(predictItem.getNumListSize() > hideCount) {
            BackgroundEffect.setClickBackground(holder.button[3], R.drawable.bg_button_light_purple, R.drawable.bg_button_click);
            holder.button[3].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                        return;
                    }
                    // Flips this position's flag and rebinds only that item, which reruns the row
                    // visibility loop in onBindViewHolder.
                    hide.set(holder.getAbsoluteAdapterPosition(), !hide.get(holder.getAbsoluteAdapterPosition()));
                    notifyItemChanged(holder.getAbsoluteAdapterPosition());
                }
            });
        }else {
            holder.button[3].setBackgroundResource(R.drawable.bg_button_gray);
            holder.button[3].setOnClickListener(null);
        }
    }



    @Override @NonNull
    public ViewHolder_PredictList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder starts from the same empty_linearlayout root, which is passed to
        // ViewHolder_PredictList.
        View rootView = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_PredictList(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder_PredictList holder, int position) {
        // The helpers run in this order on every bind. setButtonZoom reads hide by the holder's
        // adapter position, while the row loop below uses position.
        final PredictItem predictItem = predictItems.get(position);
        setAvatar(holder, predictItem);
        setUserName(holder, predictItem);
        setUserLayoutClick(holder, predictItem);
        setOtherData(holder, predictItem);
        setButtonReport(holder, predictItem);
        setButtonTemp(holder, predictItem);
        setButtonSub(holder, predictItem);
        setButtonZoom(holder, predictItem);
        for(int i = 0 ; i < holder.numGroup ; i++){
            // While the item is collapsed, rows from hideCount upward are removed from the layout
            // entirely.
            if((i >= hideCount) && (!hide.get(position))){
                holder.numListLayout[i].setVisibility(View.GONE);
            }else if((i >= predictItem.getNumListSize()) && (i < hideCount)){
                holder.numListLayout[i].setVisibility(View.INVISIBLE);
            }else if(i < predictItem.getNumListSize()) {
                holder.numListLayout[i].setVisibility(View.VISIBLE);
                final PredictItem.Numbers numbers = predictItem.getNumbersList(i);
                boolean isDone = numbers.isDone();
                // Ball slots past this row's number count are hidden but keep their space.
                for(int j = 0 ; j < holder.numCount ; j++){
                    if(j >= numbers.getNumSize()){
                        holder.ball[i][j].setVisibility(View.INVISIBLE);
                    }else {
                        holder.ball[i][j].setVisibility(View.VISIBLE);
                        String number = numbers.getNumKey().get(j);
                        if(isDone){
                            Integer value = numbers.getNumWin().get(j);
                            // Settled rows colour each ball by its win value: 2 is lavender, 1 is
                            // orange, and any other value is gray.
                            holder.ballImg[i][j].setImageResource(value == 2 ? R.drawable.ball_lavender : value == 1 ? R.drawable.ball_orange : R.drawable.ball_gray);
                            holder.ballNum[i][j].setText(number);
                        }else {
                            // A row that is being drawn shows its numbers on orange-red.
                            if(numbers.isDraw()){
                                holder.ballImg[i][j].setImageResource(R.drawable.ball_orange_red);
                                holder.ballNum[i][j].setText(number);
                            }else {
                                // Subscribers for this period and the poster see the numbers on
                                // turquoise.
                                if(predictItem.isSubscribe(numbers.getPeriod()) || predictItem.getUid().equals(UserProfile.get().getUid())){
                                    holder.ballImg[i][j].setImageResource(R.drawable.ball_turquoise);
                                    holder.ballNum[i][j].setText(number);
                                }else {
                                    // Other viewers see every prediction except the latest in
                                    // black. The latest prediction is turquoise, with a lock icon
                                    // in place of the number.
                                    if(!predictItem.isLastPredict(numbers.getPeriod())){
                                        holder.ballImg[i][j].setImageResource(R.drawable.ball_black);
                                        holder.ballNum[i][j].setText(number);
                                    }else {
                                        holder.ballImg[i][j].setImageResource(R.drawable.ball_turquoise);
                                        holder.ballNum[i][j].setText(IconUtils.transFormat(holder.context, "[ic_lock]"));
                                    }
                                }
                            }
                        }
                    }
                }
                String periodTemp = numbers.getFormatPeriod();
                // The click effect and listener are cleared first so a recycled holder loses them;
                // only the locked-latest branch below sets them again.
                BackgroundEffect.cancelClickAlpha(holder.numListLayout[i]);
                holder.numListLayout[i].setOnClickListener(null);
                // A settled row's period is green when any ball has win value 1 and light red
                // otherwise.
                if(isDone && numbers.getNumWin().contains(1)){
                    holder.period[i].setBackgroundColor(holder.context.getResources().getColor(R.color.colorNormalGreen));
                }else if(isDone && !numbers.getNumWin().contains(1)){
                    holder.period[i].setBackgroundColor(holder.context.getResources().getColor(R.color.colorLightRed));
                }else if(numbers.isDraw()){
                    holder.period[i].setBackgroundColor(holder.context.getResources().getColor(R.color.colorOrangeRed));
                    // While the draw is in progress, the period label gets a 處理中 line above it.
                    periodTemp = String.format("處理中\n%s", periodTemp);
                }else if(predictItem.isLastPredict(numbers.getPeriod()) && !predictItem.isSubscribe(numbers.getPeriod()) && !predictItem.getUid().equals(UserProfile.get().getUid())){
                    holder.period[i].setBackgroundColor(holder.context.getResources().getColor(R.color.colorLightTurquoise));
                    holder.numListLayout[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                                return;
                            }
                            new SubscribePredictHandler(holder.context).subscribe(predictItem.getUid());
                        }
                    });
                    BackgroundEffect.setClickAlpha(holder.numListLayout[i]);
                }else if(predictItem.isSubscribe(numbers.getPeriod()) || predictItem.getUid().equals(UserProfile.get().getUid())){
                    holder.period[i].setBackgroundColor(holder.context.getResources().getColor(R.color.colorLightTurquoise));
                }else {
                    holder.period[i].setBackgroundColor(holder.context.getResources().getColor(R.color.colorDarkGray));
                }
                holder.period[i].setText(periodTemp);
            }else {
                // Rows past the item's count and beyond the first hideCount are removed from the
                // layout.
                holder.numListLayout[i].setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return predictItems == null ? 0 : predictItems.size();
    }
}
