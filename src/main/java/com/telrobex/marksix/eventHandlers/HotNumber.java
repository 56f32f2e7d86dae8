/*
 * Shows a dialog of the current hot lottery numbers, read from Firebase Realtime Database,
 * together with the users interested in them; the numbers appear as question marks until the
 * current user has subscribed. The constructor attaches two listeners: one on the numbers with the
 * highest count, and one on this user's subscription node. It then builds two RecyclerViews and a
 * button and puts them into the dialog. Every listener callback, including the per-user name and
 * avatar reads, ends in dataChange, which redraws only while the dialog is showing. Subscribing
 * goes through a confirm dialog that checks points against a price and then writes an event; the
 * subscription listener later flips the displayed state. disconnect removes the listeners.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.GlideApp;
import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.BallListRvAdp;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.dialogs.UserOption;
import com.telrobex.marksix.fitClass.AvatarUtil;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;
import com.telrobex.marksix.fragments.PurchaseFragment;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_NumberBall;
import com.telrobex.marksix.viewHolder.ViewHolder_User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HotNumber implements DialogInterface.OnDismissListener {

    /**
     * Minimum number of distinct interested users needed to show anything; with fewer, dataChange
     * empties both lists and shows the no-numbers text.
     */
    private final int limitMinPredict = 5;

    /**
     * Used three ways: as the query limit (limitToLast), as the ball adapter's constructor
     * argument, and inside the intro text.
     */
    private final int hotNumCount = 8;
    private final String interestedString = "水鏡仙人可找出本期人氣最旺的" + hotNumCount + "個號碼\n以及對這些號碼有興趣的用戶";
    private final String noNumberString = "目前水鏡仙人沒有號碼可顯示";

    private BaseDialog hotNumberDialog;

    private ValueEventListener hotNumberValListener, subscribeValListener;
    private DatabaseReference hotNumberRef, subscribeRef;
    private RecyclerView hotNumberRv, hotNumberUserRv;

    private RecyclerView.Adapter<ViewHolder_User> userRvAdp;
    private BallListRvAdp hotNumberRvAdp;

    private TextViewAutoFit button, infoMessage;

    /**
     * numList holds the numbers in descending count order once onDataChange has reversed it; users
     * holds one User per distinct uid in first-seen order across those numbers.
     */
    private List<Integer> numList = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    private LinearLayout buttonLayout;

    private Context context;

    /**
     * True whenever the subscription node holds any value. It decides whether real numbers or
     * question marks are bound and whether the button is shown.
     */
    private boolean subscribe = false;

    /**
     * Absolute value of the configured subscription price. It is refreshed each time the confirm
     * dialog opens, and on every dataChange once that dialog exists.
     */
    private long price;

    private BaseDialog subConfirmDialog;
    private ProgressDialog progressDialog;

    /**
     * Listeners are attached before the views exist, but dataChange touches the lists' views only
     * while the dialog is showing. Data that arrives before show() stays in the lists and is drawn
     * when show() calls dataChange.
     */
    public HotNumber(Context context) {
        this.context = context;
        connectHotNumber();
        connectSubscribeState();
        initHotNumberRv();
        initHotNumberUser();
        initButton();
        initHotNumberDialog();
    }

    private void initHotNumberRv() {
        int horizontalPadding = (int) (context.getResources().getDimensionPixelOffset(R.dimen.veryLarge) * 2.5);
        int verticalPadding = context.getResources().getDimensionPixelOffset(R.dimen.little);

        // 號碼列表只作顯示，不接受觸控
        hotNumberRv = new RecyclerView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                return false;
            }
        };

        // Four columns, so the eight hot numbers fill two rows.
        RecyclerView.LayoutManager mgr = new GridLayoutManager(context, 4);

        hotNumberRv.setLayoutManager(mgr);
        hotNumberRv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hotNumberRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        hotNumberRv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        hotNumberRvAdp = new BallListRvAdp(hotNumCount) {
            @Override
            public void onBindViewHolder(ViewHolder_NumberBall holder, int i) {
                SpannableStringBuilder ssb;
                // Three bind cases. A position beyond numList gets a blank ball. A non-subscriber
                // gets a question-mark icon. A subscriber gets the number zero-padded to two
                // digits, e.g. 7 becomes "07".
                if (numList == null || holder.getAbsoluteAdapterPosition() >= numList.size()) {
                    ssb = new SpannableStringBuilder("  ");
                    holder.ballImg.setImageResource(R.drawable.ball_orange_red);
                } else if (!subscribe) {
                    ssb = IconUtils.transFormat(context, "[ic_question_mark]");
                    holder.ballImg.setImageResource(R.drawable.ball_orange_red);
                } else {
                    int ballNumInt = numList.get(holder.getAbsoluteAdapterPosition());
                    ssb = new SpannableStringBuilder(String.format(Locale.getDefault(), "%02d", ballNumInt));
                    holder.ballImg.setImageResource(R.drawable.ball_orange_red);
                }
                holder.ballNum.setText(ssb);

            }
        };

        hotNumberRv.setAdapter(hotNumberRvAdp);
    }

    private void initHotNumberUser() {
        int verticalPadding = context.getResources().getDimensionPixelOffset(R.dimen.little);
        int horizontalPadding = (int) (context.getResources().getDimensionPixelOffset(R.dimen.large) * 0.8);

        hotNumberUserRv = new RecyclerView(context);

        // Users are laid out in three staggered vertical columns.
        RecyclerView.LayoutManager mgr = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        hotNumberUserRv.setLayoutManager(mgr);
        hotNumberUserRv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hotNumberUserRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        hotNumberUserRv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding / 2);

        userRvAdp = new RecyclerView.Adapter<ViewHolder_User>() {
            @Override
            public ViewHolder_User onCreateViewHolder(ViewGroup parent, int i) {
                View view = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
                return new ViewHolder_User(view) {
                    @Override
                    public void setText() {
                        text = new TextViewAutoFit(itemView.getContext());

                        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.3f);
                        llParam.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        text.setLayoutParams(llParam);
                        text.setTypeface(TypefaceProvider.getTypeface(itemView.getContext(), "consolas.ttf"));
                        text.setShadowLayer(1, 1, 1, Color.GRAY);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.mini));
                        setTextColor(Color.WHITE);

                    }
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder_User holder, int i) {
                // Guards against binding when the list has just been emptied by dataChange.
                if (users == null || users.size() <= 0) return;
                User u = users.get(holder.getAbsoluteAdapterPosition());
                String uid = u.getUid();
                AvatarUtil.setAvatar(uid, u.getUserAvatar(), holder.image);
                holder.text.setText(u.getUserName());
                BackgroundEffect.setClickAlpha(holder.itemView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a user opens an option menu for that uid; choosing any option
                        // closes both the menu and the hot number dialog.
                        new UserOption.Builder(context, uid).addAllMenu().onClickListener(new UserOption.OnClickListener() {
                            @Override
                            public void onClick(UserOption o, String s) {
                                hotNumDialogDismiss();
                                o.dismiss();
                            }
                        }).show();
                    }
                });
            }

            @Override
            public void onViewRecycled(ViewHolder_User holder) {
                super.onViewRecycled(holder);
                // Clears any Glide request on the recycled avatar view so a late image does not
                // land on a reused row; any exception from the clear is ignored.
                try {
                    GlideApp.with(context).clear(holder.image);
                } catch (Exception e) {
                }
            }

            @Override
            public int getItemCount() {
                return (users == null) ? 0 : users.size();
            }
        };

        hotNumberUserRv.setAdapter(userRvAdp);
    }

    /**
     * Detaches every User's profile listeners. onDataChange calls it before clearing the list, so
     * replaced users stop calling dataChange.
     */
    public void disconnectUsers() {
        for (int i = 0; i < users.size(); i++)
            users.get(i).disconnect();
    }

    private void initHotNumberDialog() {
        hotNumberDialog = new BaseDialog.Builder(context)
                .setTitle(IconUtils.transFormat(context, String.format("%s水鏡仙人", "[ic_water_god]")))
                .setWindowSize(1f, 0.8f)
                .build();
        hotNumberDialog.setTitleGravity(Gravity.CENTER);
        hotNumberDialog.setOnDismissListener(this);

        // buildMessage returns a ScrollView whose first child is the message view; the casts
        // assume it is a TextViewAutoFit with FrameLayout params.
        ScrollView sv = hotNumberDialog.buildMessage();
        infoMessage = (TextViewAutoFit) sv.getChildAt(0);
        infoMessage.setTextColor(Color.YELLOW);
        infoMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.small));
        infoMessage.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams flParam = (FrameLayout.LayoutParams) infoMessage.getLayoutParams();
        flParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        infoMessage.setLayoutParams(flParam);
        setInfoMessage(interestedString);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        ll.addView(hotNumberRv);
        ll.addView(sv);
        ll.addView(hotNumberUserRv);

        // The content column goes in first, at index 0, and the button row is added after it.
        // buttonLayout must already exist, so initButton has to run before this method.
        hotNumberDialog.addView(ll, 0);
        hotNumberDialog.addView(buttonLayout);
    }

    private void setInfoMessage(CharSequence cs) {
        if (infoMessage == null) return;
        infoMessage.setText(cs);
    }

    private void initButton() {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.little);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParam.setMargins(margin * 2, margin, margin * 2, 0);
        buttonLayout.setLayoutParams(llParam);

        // Creates the button field, which must exist before it is added to the row.
        setButton();

        buttonLayout.addView(button);
    }

    private void setButton() {
        button = getButton();
        BackgroundEffect.setClickBackground(button, R.drawable.bg_button_orange_red, R.drawable.bg_button_click);
        button.setText(IconUtils.transFormat(context, "請水鏡仙人顯靈[ic_link]"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSubConfirmDialog();
            }
        });
    }

    private TextViewAutoFit getButton() {
        int verySmallDimen = context.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        TextViewAutoFit text = new TextViewAutoFit(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.medium));
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        llParam.setMargins(verySmallDimen * 2, 0, verySmallDimen * 2, 0);
        llParam.gravity = Gravity.CENTER;
        text.setLayoutParams(llParam);
        text.setGravity(Gravity.CENTER);
        text.setPadding(verySmallDimen / 2, (int) (verySmallDimen * 1.5), verySmallDimen / 2, (int) (verySmallDimen * 1.5));
        text.setTextColor(Color.BLACK);
        text.setShadowLayer(2, 2, 2, Color.GRAY);
        return text;
    }

    private void setButtonVisibility() {
        // The button is hidden when the user is already subscribed or when there are no numbers to
        // reveal.
        if (subscribe || numList.size() <= 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
    }

    private void connectHotNumber() {
        hotNumberRef = FirebaseDatabase.getInstance().getReference("predict/hotNumber/numbers");
        hotNumberValListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                disconnectUsers();
                numList.clear();
                users.clear();
                List<String> userUidList = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // A missing count reads as 0, and entries with count 0 or less are skipped, so
                    // they add neither a number nor users.
                    long ballNumCount = snapshot.child("count").exists() ? (Long) (snapshot.child("count").getValue()) : 0L;
                    // count為0的號碼不顯示
                    if (ballNumCount <= 0) continue;
                    // Underscores are stripped from the key before parsing, e.g. key "_12" becomes
                    // 12. A key that still holds non-digits would make Integer.valueOf throw.
                    String ballNum = snapshot.getKey().replaceAll("_", "");
                    numList.add(Integer.valueOf(ballNum));
                    for (DataSnapshot userSnapshot : snapshot.child("users").getChildren()) {
                        String uid = userSnapshot.getKey();
                        // Deduplicates uids, so a user interested in several numbers appears once.
                        if (!userUidList.contains(uid)) userUidList.add(uid);
                    }
                }
                // The ordered query yields children in ascending count, so reversing puts the
                // highest count first.
                Collections.reverse(numList);

                for (int i = 0; i < userUidList.size(); i++) {
                    String uid = userUidList.get(i);
                    User u = new User(uid);
                    users.add(u);
                }

                dataChange();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // Orders the numbers by count and keeps the hotNumCount largest, so at most eight children
        // arrive on each change.
        hotNumberRef.orderByChild("count").limitToLast(hotNumCount).addValueEventListener(hotNumberValListener);
    }

    private void connectSubscribeState() {
        // The subscription node is keyed by the current user's uid, read once here, when the
        // listener is attached.
        subscribeRef = FirebaseDatabase.getInstance().getReference("predict/subscribeHotNumber/" + UserProfile.get().getUid());
        subscribeValListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) subscribe = false;
                else subscribe = true;
                dataChange();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        subscribeRef.addValueEventListener(subscribeValListener);
    }


    /**
     * Removes both top-level listeners and every User's listeners; the views and dialogs are left
     * in place.
     */
    public void disconnect() {
        if (subscribeRef != null && subscribeValListener != null)
            subscribeRef.removeEventListener(subscribeValListener);
        if (hotNumberRef != null && hotNumberValListener != null)
            hotNumberRef.removeEventListener(hotNumberValListener);
        disconnectUsers();
    }

    public void dataChange() {

        // While the dialog is showing, the lists are checked against the minimum. For example,
        // with 4 distinct users (below 5) both lists are emptied; the balls then render blank and
        // the button is hidden because numList is empty.
        if (hotNumberDialog.isShowing()) {
            if (users.size() < limitMinPredict) {
                users.clear();
                numList.clear();
                setInfoMessage(noNumberString);
            } else {
                setInfoMessage(interestedString);
            }
            userRvAdp.notifyDataSetChanged();
            hotNumberRvAdp.notifyDataSetChanged();
            setButtonVisibility();
        }

        // Keeps an already-created confirm dialog's price text current when the parameters or data
        // change.
        if (subConfirmDialog != null) {
            setSubPrice();
            setConfirmDialogMessage();
        }
    }

    /**
     * The dialog is shown first so that isShowing is true when dataChange runs and draws data that
     * arrived earlier.
     */
    public void show() {
        hotNumberDialog.show();
        dataChange();
    }

    public void dismiss() {
        if (hotNumberDialog != null)
            hotNumberDialog.dismiss();
    }

    private void hotNumDialogDismiss() {
        if (hotNumberDialog != null)
            hotNumberDialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * The confirm dialog is built once and reused; price and message are recalculated on every
     * open.
     */
    private void initSubConfirmDialog() {
        if (subConfirmDialog == null) {
            subConfirmDialog = new BaseDialog.Builder(context)
                    .setTitle(IconUtils.transFormat(context, "[ic_link] 請仙人顯靈"))
                    .setNegativeButton("取消")
                    .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            start();
                            dialog.dismiss();
                        }
                    })
                    .build();
        }
        setSubPrice();
        setConfirmDialogMessage();

        subConfirmDialog.show();
    }

    private void setConfirmDialogMessage() {
        if (subConfirmDialog == null) return;
        // Puts the point icon tag and the price into the message, e.g. a price of 3 gives a
        // message ending in the number 3.
        String msg = String.format(Locale.getDefault(), "需支付%s指路券%d張", "[ic_point]", price);
        subConfirmDialog.setMessage(IconUtils.transFormat(context, msg));
    }

    private void start() {
        // A local point check comes first: too few points opens the purchase prompt and nothing is
        // written.
        if (UserProfile.get().getPoint() < price) {
            noPoint();
            return;
        }
        showSubProgress();
        // Writes a server timestamp to an event node keyed by this user. The subscribe flag is not
        // set here; it changes only when subscribeValListener sees the subscription node.
        FirebaseDatabase.getInstance().getReference("/event/hotNumberSubscribeEvent/" + UserProfile.get().getUid())
                .setValue(ServerValue.TIMESTAMP, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            subscribeFailed();
                        }
                        // The progress dialog is dismissed whether or not the write failed.
                        dismissSubProgress();
                    }
                });
    }

    private void subscribeFailed() {
        // After a failed write the points are checked again, to choose between the purchase prompt
        // and a retry toast.
        if (UserProfile.get().getPoint() < price)
            noPoint();
        else
            BaseToast.build(context, "請稍候再試").show();
    }

    private void noPoint() {
        final BaseDialog dialog = Prompt.getPointPrompt(context);
        // The neutral button closes the hot number dialog and opens the purchase fragment in the
        // main activity's frame layout.
        dialog.setNeutralButton(dialog.getNeutralButtonText(), new BaseDialog.OnClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View view) {
                hotNumberDialog.dismiss();
                FragmentFactory.get().add(R.id.mainActivity_frameLayout, PurchaseFragment.newInstance(), "PurchaseFragment");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSubProgress() {
        // Created lazily, not cancelable, and reused for later subscriptions.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.Builder(context).setCancelable(false).build();
        }
        progressDialog.show();
    }

    private void dismissSubProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    private void setSubPrice() {
        // Math.abs means a negative configured price still yields a positive number of points.
        price = Math.abs(Parameter.get().getPrice().getSubscribeHotNumber());
    }

    /**
     * One interested user. The name and avatar are each read once with a single-value listener,
     * and each arrival calls the outer dataChange to redraw the list.
     */
    private class User {
        private ValueEventListener userNameListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A null value is ignored, so userName stays null until a name arrives.
                if (dataSnapshot.getValue() == null) return;
                userName = dataSnapshot.getValue().toString();
                dataChange();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        private ValueEventListener userAvatarListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) return;
                // The cast assumes the avatar is stored as a number; until it loads, getUserAvatar
                // returns 0.
                userAvatar = (long) (dataSnapshot.getValue());
                dataChange();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        private String userName;
        private long userAvatar;

        private String uid;
        private DatabaseReference userNameRef, userAvatarRef;

        private String path;

        public User(String uid) {
            this.uid = uid;
            path = "userProfile/users/" + uid + "/";
            connectData();
        }

        /**
         * Overloads equals with a String parameter, comparing only the uid; it does not override
         * Object.equals.
         */
        public boolean equals(String uid) {
            return this.uid.equals(uid);
        }

        /**
         * Detaches both profile listeners. Both references are assigned in connectData, which the
         * constructor calls.
         */
        public void disconnect() {
            if (userAvatarRef != null && userAvatarListener != null)
                userAvatarRef.removeEventListener(userAvatarListener);
            if (userNameRef != null && userNameListener != null)
                userNameRef.removeEventListener(userNameListener);
        }

        private void connectData() {
            connectUserAvatar();
            connectUserName();
        }

        public String getUid() {
            return uid;
        }

        public String getUserName() {
            return userName;
        }

        public long getUserAvatar() {
            return userAvatar;
        }

        private void connectUserName() {
            userNameRef = FirebaseDatabase.getInstance().getReference(path).child("userName");
            userNameRef.addListenerForSingleValueEvent(userNameListener);
        }

        private void connectUserAvatar() {
            userAvatarRef = FirebaseDatabase.getInstance().getReference(path).child("userAvatar");
            userAvatarRef.addListenerForSingleValueEvent(userAvatarListener);
        }
    }
}
