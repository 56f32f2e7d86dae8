/*
 * Shows a profile card for one user (name, avatar and popularity) above a grid of action entries,
 * and runs the action picked. The Builder gathers menu labels, a click callback and window size
 * ratios. build moves the report entry to the end, and the private constructor inflates and styles
 * the card, creates the grid and then attaches five realtime-database listeners. Three of the
 * listeners fill the card's views. The follow and block listeners swap an entry between its do and
 * undo label in the menu list and redraw the grid, and clicks on those entries are ignored until
 * the matching listener has fired once. dismiss detaches every listener, and the window is sized
 * in onStart.
 */
package com.telrobex.marksix.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.eventHandlers.BlockHandler;
import com.telrobex.marksix.eventHandlers.FollowHandler;
import com.telrobex.marksix.eventHandlers.ReportHandler;
import com.telrobex.marksix.fitClass.AvatarUtil;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fragments.ForumFragment;
import com.telrobex.marksix.fragments.PredictFragment;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserOption
extends AppCompatDialog
implements MenuRvAdp.MenuBindViewHolder{

    /**
     * Read in field initializers, which run after the base constructor, so getContext() is
     * available.
     */
    private final int DIALOG_BACKGROUND_COLOR = getContext().getResources().getColor(R.color.colorDarkGray);
    private final int DIALOG_STROKE_COLOR = getContext().getResources().getColor(R.color.colorDarkYellow);
    /**
     * Maps each menu label to its icon; menuBindViewHolder looks up every displayed label here,
     * which is why the follow and block undo labels are registered alongside the labels the
     * builder adds.
     */
    private final Map<String,Integer> menuImage = new HashMap<>();
    /**
     * Passed to View_Menu as the grid's span count.
     */
    private final int spanCount = 4;

    /**
     * These display labels double as menu keys: the builder, the click switch and the listeners
     * all compare entries against these constants.
     */
    public static final String MENU_PREDICT = "報號資料";
    public static final String MENU_FOLLOW = "追蹤用戶";
    public static final String MENU_REPORT = "檢舉";
    public static final String MENU_BLOCK = "封鎖";
    public static final String MENU_ARTICLE = "文章列表";
    public static final String MENU_FOLLOW_CANCEL = "取消追蹤";
    public static final String MENU_BLOCK_CANCEL = "取消封鎖";
    public static final String MENU_BAN_PAPER = "碼報封鎖";
    public static final String MENU_UN_BAN_PAPER = "碼報解封";
    public static final String MENU_BAN_FORUM = "討論封鎖";
    public static final String MENU_UN_BAN_FORUM = "討論解封";

    /**
     * Negative layout constants, stored as floats in the ratio fields so that setWindowSize can
     * tell them apart from screen fractions.
     */
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private String uid;
    private View view;
    private Context context;

    private ImageViewAutoFit userAvatar;
    private TextViewAutoFit userName;
    private TextViewAutoFit userPopularity;

    private LinearLayout rootLayout;
    private List<String> menu;
    private MenuRvAdp menuAdp;

    private UserOption.OnClickListener onClickListener;
    private float windowWidthRatio;
    private float windowHeightRatio;

    /**
     * Each reference is kept with its listener so dismiss can detach a listener from the same
     * reference it was added to.
     */
    private DatabaseReference userNameRef;
    private DatabaseReference userAvatarRef;
    private DatabaseReference userPopularityRef;

    private ValueEventListener userNameVal;
    private ValueEventListener userAvatarVal;
    private ValueEventListener userPopularityVal;

    private DatabaseReference userFollowRef;
    private DatabaseReference userBlockRef;

    private ValueEventListener userFollowVal;
    private ValueEventListener userBlockVal;

    /**
     * Set by the first callback of the follow or block listener; until then setOnClick ignores
     * those entries, so a click never acts on a label not yet checked against the database.
     */
    private boolean followConnected = false;
    private boolean blockListConnected = false;

    public static class Builder {
        private Context context;
        private UserOption.OnClickListener onClickListener;
        /**
         * The defaults mean full width and content height, kept as the negative constants.
         */
        private float windowWidthRatio = MATCH_PARENT;
        private float windowHeightRatio = WRAP_CONTENT;

        private List<String> menu = new ArrayList<>();
        private String uid;

        public Builder(Context context, String uid){
            this.context = context;
            this.uid = uid;
        }

        /**
         * Labels already present are skipped, so calling a menu method twice still yields one
         * entry.
         */
        private Builder addMenu(final String menuName){
            if(!this.menu.contains(menuName))
                this.menu.add(menuName);
            return this;
        }

        public Builder addAllMenu(){
            menuPredict();
            menuArticle();
            menuFollow();
            // The report and block entries are left out when the target uid is the signed-in
            // user's own uid.
            if(!uid.equals(UserProfile.get().getUid())) {
                menuReport();
                menuBlock();
            }
            return this;
        }

        public Builder menuPredict(){
            return addMenu(MENU_PREDICT);
        }

        public Builder menuArticle(){
            return addMenu(MENU_ARTICLE);
        }

        public Builder menuFollow(){
            return addMenu(MENU_FOLLOW);
        }

        public Builder menuReport(){
            return addMenu(MENU_REPORT);
        }

        public Builder menuBlock(){
            return addMenu(MENU_BLOCK);
        }


        public Builder onClickListener(UserOption.OnClickListener onClickListener){
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * A ratio between 0 and 1 is a fraction of the screen size; MATCH_PARENT or WRAP_CONTENT
         * are passed through unchanged.
         */
        public Builder setWindowSize(float widthRatio, float heightRatio){
            this.windowWidthRatio = widthRatio;
            this.windowHeightRatio = heightRatio;
            return this;
        }

        public UserOption build(){
            // keep the report entry at the end of the menu
            Collections.sort(this.menu, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // Collections.sort is stable, so the other entries keep their insertion order;
                    // for example [REPORT, PREDICT, BLOCK] becomes [PREDICT, BLOCK, REPORT].
                    Integer val0 = o1.equals(MENU_REPORT) ? 1:0;
                    Integer val1 = o2.equals(MENU_REPORT) ? 1:0;
                    return val0.compareTo(val1);
                }
            });
            return new UserOption(this);
        }


        public UserOption show(){
            UserOption userOption = build();
            userOption.show();
            return userOption;
        }
    }



    private UserOption(Builder builder)
    {
        super(builder.context, R.style.Base_Dialog);
        // The listener objects already exist here because the instance initializer block runs
        // before this body. setMenu must precede the connect calls, since the follow and block
        // callbacks use menuAdp.
        initValue(builder);
        initView();
        setBackground();
        initMenu();
        setMenu();
        connectUserName();
        connectUserAvatar();
        connectUserPopularity();
        connectUserFollow();
        connectUserBlock();
    }

    private void initValue(final Builder builder){
        this.context = builder.context;
        this.uid = builder.uid;
        // The dialog keeps the builder's list itself, not a copy, so label swaps made by the
        // listeners also appear in the builder's list.
        this.menu = builder.menu;
        this.onClickListener = builder.onClickListener;
        this.windowWidthRatio = builder.windowWidthRatio;
        this.windowHeightRatio = builder.windowHeightRatio;

    }

    private void initMenu(){
        menuImage.put(MENU_PREDICT,R.drawable.ic_marksix_post_predict);
        menuImage.put(MENU_ARTICLE,R.drawable.ic_marksix_article);
        menuImage.put(MENU_FOLLOW,R.drawable.ic_marksix_follow);
        menuImage.put(MENU_FOLLOW_CANCEL,R.drawable.ic_marksix_follow_cancel);
        menuImage.put(MENU_BLOCK,R.drawable.ic_marksix_block);
        menuImage.put(MENU_BLOCK_CANCEL,R.drawable.ic_marksix_block_cancel);
        menuImage.put(MENU_REPORT,R.drawable.ic_marksix_report);
    }

    private void initView(){
        view = View.inflate(context, R.layout.user_option, null);
        rootLayout = view.findViewById(R.id.userOption_rootLayout);
        userName = view.findViewById(R.id.userOption_userName);
        userAvatar = view.findViewById(R.id.userOption_userAvatar);
        userPopularity = view.findViewById(R.id.userOption_userPopularity);
        setContentView(view);
    }
    private void connectUserName(){
        // Each connect method attaches a persistent listener, which fires once with the current
        // value and again on every change under this user's node.
        userNameRef = FirebaseDatabase.getInstance().getReference("userProfile/users/" + uid).child("userName");
        userNameRef.addValueEventListener(userNameVal);
    }

    private void connectUserAvatar(){
        userAvatarRef = FirebaseDatabase.getInstance().getReference("userProfile/users/" + uid).child("userAvatar");
        userAvatarRef.addValueEventListener(userAvatarVal);
    }

    private void connectUserPopularity(){
        userPopularityRef = FirebaseDatabase.getInstance().getReference("userProfile/users/" + uid).child("popularity");
        userPopularityRef.addValueEventListener(userPopularityVal);
    }

    private void connectUserFollow(){
        // The follow entry sits under the signed-in user's node, keyed by the target uid; its
        // existence means the target is followed.
        userFollowRef = FirebaseDatabase.getInstance().getReference("userProfile/follow/" + UserProfile.get().getUid()).child(uid);
        userFollowRef.addValueEventListener(userFollowVal);
    }

    private void connectUserBlock(){
        // Same layout as the follow entry: an entry under the signed-in user's blockList, keyed by
        // the target uid, means the target is blocked.
        userBlockRef = FirebaseDatabase.getInstance().getReference("userProfile/blockList/" + UserProfile.get().getUid()).child(uid);
        userBlockRef.addValueEventListener(userBlockVal);

    }
    private void setMenu(){

        // The grid is created with the menu size at this moment; later label swaps replace entries
        // in place with set, so that count stays valid.
        View_Menu view_menu = new View_Menu.Builder(context, this)
                .setMenuCount(menu.size())
                .setSpanCount(spanCount)
                .setTextOutlineColor(Color.BLUE)
                .build();

        menuAdp = view_menu.menuAdp;
        rootLayout.addView(view_menu.itemView);
    }


    private void setBackground(){

        // Gives the card the same framed look as the progress dialog: a dark fill with a 2 dp
        // stroke in the stroke colour, on a background dimmed to 80 percent.
        if(getWindow() != null)
            getWindow().setDimAmount(0.8f);

        /* set stroke width and color */
        int strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,getContext().getResources().getDisplayMetrics());

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(DIALOG_BACKGROUND_COLOR);
        gradientDrawable.setStroke(strokeWidth, DIALOG_STROKE_COLOR);
        view.setBackground(gradientDrawable);
    }
    private void setWindowSize(){
        // negative ratios are layout constants (MATCH_PARENT / WRAP_CONTENT), others scale the screen size
        Window window = getWindow();
        if(window == null)
            return;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if(wm == null)
            return;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        WindowManager.LayoutParams lp = window.getAttributes();

        // Example: on a 1080 px wide screen a width ratio of 0.9 gives 972 px, while a ratio of
        // MATCH_PARENT (-1) is cast straight back to -1.
        int width =  displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        lp.width =(windowWidthRatio < 0) ? (int)windowWidthRatio : (int)(width * windowWidthRatio);
        lp.height =(windowHeightRatio < 0) ? (int)windowHeightRatio :  (int) (height * windowHeightRatio);
        window.setAttributes(lp);
    }

    @Override
    protected void onStart(){
        super.onStart();
        setWindowSize();
    }

    @Override
    public void dismiss(){
        // After the window closes, each listener is removed so no later callback writes into the
        // closed card's views; the null checks skip any pair not assigned.
        super.dismiss();
        if(userAvatarRef != null && userAvatarVal != null)
            userAvatarRef.removeEventListener(userAvatarVal);

        if(userNameRef != null && userNameVal != null)
            userNameRef.removeEventListener(userNameVal);

        if(userPopularityRef != null && userPopularityVal != null)
            userPopularityRef.removeEventListener(userPopularityVal);

        if(userFollowRef != null && userFollowVal != null)
            userFollowRef.removeEventListener(userFollowVal);

        if(userBlockRef != null && userBlockVal != null)
            userBlockRef.removeEventListener(userBlockVal);

    }


    @Override
    public void menuBindViewHolder(final ViewHolder_Menu holder) {

        // The position is captured at bind time, but the click handler reads the label at that
        // position only when clicked, so a label swapped since binding still runs its current
        // action.
        final int position = holder.getAbsoluteAdapterPosition();
        final int rootBottomMargin = holder.context.getResources().getDimensionPixelSize(R.dimen.mini);
        final int imageSideMargin = holder.context.getResources().getDimensionPixelSize(R.dimen.base);


        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.image.getLayoutParams();
        // Only the side margins are replaced; the top and bottom margins are kept from the
        // existing params.
        lp.setMargins(imageSideMargin, lp.topMargin, imageSideMargin, lp.bottomMargin);
        holder.image.setLayoutParams(lp);
        holder.rootLayoutFp.setMargins(holder.rootLayoutFp.leftMargin,holder.rootLayoutFp.topMargin,holder.rootLayoutFp.rightMargin,rootBottomMargin);
        holder.rootLayout.setLayoutParams(holder.rootLayoutFp);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.base));
        // The icon is looked up in menuImage by the label currently stored at this position.
        holder.image.setImageResource(menuImage.get(menu.get(position)));
        holder.text.setText(menu.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(position);
            }
        });

    }

    private void setOnClick(int position){
        // The caller's callback runs first, for every entry, before the built-in action below.
        if(onClickListener != null)
            onClickListener.onClick(this, menu.get(position));

        switch (menu.get(position)){
            // Follow and block actions leave the dialog open; the database listener then relabels
            // the entry as the opposite action.
            case MENU_FOLLOW:
                if(followConnected)
                    FollowHandler.follow(context,uid);
                break;

            case MENU_FOLLOW_CANCEL:
                if(followConnected)
                    FollowHandler.unfollow(context,uid);
                break;

            case MENU_REPORT:
                // The report form reuses this dialog's window ratios, and this dialog closes after
                // opening it.
                new ReportHandler(context,uid, windowWidthRatio ,windowHeightRatio).show();
                dismiss();
                break;

            case MENU_BLOCK:
                if(blockListConnected)
                    BlockHandler.block(context,uid);
                break;

            case MENU_BLOCK_CANCEL:
                if(blockListConnected)
                    BlockHandler.unblock(context,uid);
                break;

            case MENU_ARTICLE:
            {
                // The fragment tag joins the target uid and the fragment name, e.g. uid "abc"
                // gives "abc_ForumFragment".
                final String id = String.format("%s_%s", uid, "ForumFragment");
                FragmentFactory.get().add(R.id.mainActivity_frameLayout, ForumFragment.newInstance(uid), id);
                dismiss();
                break;
            }

            case MENU_PREDICT:
            {
                final String id = String.format("%s_%s", uid, "PredictFragment");
                FragmentFactory.get().add(R.id.mainActivity_frameLayout, PredictFragment.newInstance(uid), id);
                dismiss();
                break;
            }


        }

    }

    /**
     * Receives the dialog and the clicked label, so a callback can compare the label against the
     * MENU_ constants or dismiss the dialog itself.
     */
    public interface OnClickListener{
        void onClick(UserOption dialog, String type);
    }

    {

        userNameVal = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A missing name leaves the current text unchanged.
                if(dataSnapshot.getValue() == null)
                    return;

                userName.setText(dataSnapshot.getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        userAvatarVal = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue() == null)
                    return;

                // The avatar id is read as a long, the type the database client returns for whole
                // numbers; a missing value leaves the avatar unchanged.
                final long avatarId = (long)dataSnapshot.getValue();
                AvatarUtil.setAvatar(uid, avatarId, userAvatar);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };

        userPopularityVal = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing popularity shows as 0; the formatted string starts with a bracketed
                // token and passes through IconUtils.transFormat before display.
                long popularity = 0;
                if(dataSnapshot.getValue() != null){
                    popularity = (long)dataSnapshot.getValue();
                }
                String result = String.format(Locale.getDefault(),"%s 聲望: %d", "[ic_popularity]", popularity);
                userPopularity.setText(IconUtils.transFormat(context, result));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };


        userFollowVal = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Finds whichever follow label is in the menu now. If the target is followed and
                // the slot holds MENU_FOLLOW, it becomes MENU_FOLLOW_CANCEL at the same index, and
                // the reverse when the entry is gone.
                int index = menu.indexOf(MENU_FOLLOW);
                if(index < 0)
                    index = menu.indexOf(MENU_FOLLOW_CANCEL);

                if(index >= 0){
                    if(dataSnapshot.exists()){
                        menu.set(index, MENU_FOLLOW_CANCEL);
                    }
                    else {
                        menu.set(index, MENU_FOLLOW);
                    }
                }

                // The flag is set even when the menu holds neither follow label, and the grid is
                // redrawn on every callback.
                followConnected = true;
                menuAdp.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        userBlockVal = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Mirrors the follow listener for the block pair, driven by whether the blockList
                // entry exists.
                int index = menu.indexOf(MENU_BLOCK);
                if(index < 0)
                    index = menu.indexOf(MENU_BLOCK_CANCEL);

                if(index >= 0){
                    if(dataSnapshot.exists()){
                        menu.set(index, MENU_BLOCK_CANCEL);
                    }
                    else {
                        menu.set(index, MENU_BLOCK);
                    }
                }

                blockListConnected= true;
                menuAdp.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
    }
}
