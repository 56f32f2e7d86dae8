/*
 * Shows rows of predicted numbers built from a six-entry password, with a six-slot bottom menu for
 * picking a saved password, viewing results, unlocking the next draw and starting a calculation.
 * BoardSelector collects the password in a dialog, computes one row per draw date from
 * MarkSix_Data on a worker thread, scores the rows against past draws and installs itself as the
 * fragment's current selector. The fragment's notifyDataSetChanged then pushes that selector's
 * rows and the subscription flag into BoardToolRvAdp. BoardPasswordHandler mirrors the user's
 * saved passwords from Firebase into a dialog list, and picking one runs a selector directly.
 * Subscriptions are mirrored into boardSubscribes from onCreate to onDestroy, and any MarkSix_Data
 * update discards the current selector.
 */
package com.telrobex.marksix.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.BallListRvAdp;
import com.telrobex.marksix.adapter.BoardToolRvAdp;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.eventHandlers.BoardToolHandler;
import com.telrobex.marksix.eventHandlers.SubscribeBoardHandler;
import com.telrobex.marksix.firebaseClass.BoardPassword;
import com.telrobex.marksix.firebaseClass.BoardSubscribe;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.ViewHolder_NumList;
import com.telrobex.marksix.viewHolder.ViewHolder_NumberBall;
import com.telrobex.marksix.viewHolder.View_Menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the MarkSix_Data observer and as the bind callback for the bottom menu, so the menu
 * items are configured here instead of in MenuRvAdp.
 */
public class BoardToolFragment extends Fragment implements Observer, MenuRvAdp.MenuBindViewHolder {
    private View view;
    private LinearLayout layout;

    private RecyclerView boardToolRv;
    private BoardToolRvAdp boardToolRvAdp;

    private MenuRvAdp menuAdp;

    /**
     * The selector whose result is shown. It is set only by BoardSelector.startCal and cleared by
     * update, so a selection dialog that is cancelled leaves the previous result in place.
     */
    private BoardSelector boardSelector;
    private BoardPasswordHandler boardPasswordHandler;

    /**
     * Reference under the current user's uid, kept so disconnect can remove the same listener that
     * connectSubscribeData attached.
     */
    private DatabaseReference boardSubscribeRef;
    /**
     * Local mirror of the user's subscription records, kept in step by boardSubscribeVal and read
     * by verifySubscribes.
     */
    private List<BoardSubscribe> boardSubscribes = new ArrayList<>();
    private ChildEventListener boardSubscribeVal = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            // Each new child is parsed and appended, then the menu badge and list are refreshed,
            // since unlock state may have changed.
            BoardSubscribe item = new BoardSubscribe(dataSnapshot);
            boardSubscribes.add(item);
            notifyDataSetChanged();
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            // Children are matched by key, and a changed child is parsed again in place so its
            // list position stays the same.
            for (int i = 0; i < boardSubscribes.size(); i++) {
                if (boardSubscribes.get(i).getKey().equals(dataSnapshot.getKey())) {
                    boardSubscribes.get(i).resolveDataSnapshot(dataSnapshot);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // Removal also matches by key. The loop stops after the first match, so a key is
            // expected to appear once.
            for (int i = 0; i < boardSubscribes.size(); i++) {
                if (boardSubscribes.get(i).getKey().equals(dataSnapshot.getKey())) {
                    boardSubscribes.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        // Move and cancel events are ignored. Order does not matter here because verifySubscribes
        // only asks whether any record matches.
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Arguments are set to an empty Bundle. The fragment reads nothing from them.
     */
    public static BoardToolFragment newInstance() {
        BoardToolFragment boardToolFragment = new BoardToolFragment();
        Bundle bundle = new Bundle();
        boardToolFragment.setArguments(bundle);
        return boardToolFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before any view exists, so callbacks can arrive while boardToolRv is still
        // null. notifyDataSetChanged guards against that.
        connectSubscribeData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The list is built before the menu, so both are in place before the observer registration
        // below can cause a refresh.
        initBoardToolRv();
        // Registered here but only unregistered in onDestroy, so updates keep arriving while the
        // fragment exists.
        MarkSix_Data.get().registerObserver(this);
        setMenu();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    /**
     * Tears down everything connectSubscribeData, onCreateView and the password handler set up.
     * The password dialog is dismissed before its Firebase listener is removed.
     */
    private void disconnect() {
        MarkSix_Data.get().unRegisterObserver(this);
        if (boardPasswordHandler != null) {
            boardPasswordHandler.dismiss();
            boardPasswordHandler.disconnect();
        }
        // Only removes the listener when a reference was created, which connectSubscribeData
        // always does in onCreate.
        if (boardSubscribeRef != null)
            if (boardSubscribeVal != null)
                boardSubscribeRef.removeEventListener(boardSubscribeVal);
    }

    private void connectSubscribeData() {
        // One subscription node per user under boardTool/subscribe, keyed by the uid from
        // UserProfile.
        boardSubscribeRef = FirebaseDatabase.getInstance().getReference("boardTool/subscribe/").child(UserProfile.get().getUid());
        boardSubscribeRef.addChildEventListener(boardSubscribeVal);
    }

    /**
     * Shared refresh for Firebase callbacks, observer updates and finished calculations. The menu
     * is always refreshed because its badges depend on boardSelector and on subscriptions.
     */
    private void notifyDataSetChanged() {
        notifyMenu();
        // The list is refreshed only once views exist and draw data has finished loading. With no
        // selector, the adapter keeps its current data and only redraws.
        if (boardToolRv != null && boardToolRvAdp != null)
            if (MarkSix_Data.get().isDataStatus() && !MarkSix_Data.get().isLoadingStatus()) {
                // Hands the adapter the selector's rows together with whether the next draw is
                // unlocked.
                if (boardSelector != null) boardToolRvAdp.setData(boardSelector.boardNumList, verifySubscribes());
                boardToolRvAdp.notifyDataSetChanged();
            }
    }

    /**
     * True when any subscription record reports itself subscribed for MarkSix_Data's next draw. An
     * empty list gives false.
     */
    private boolean verifySubscribes() {
        for (BoardSubscribe item : boardSubscribes) {
            String nextDraw = MarkSix_Data.get().getNextDraw();
            if (item.isSubscribe(nextDraw))
                return true;
        }
        return false;
    }

    /**
     * Builds the result list in code instead of from a layout, with weight 1 so it takes the
     * height left above the menu.
     */
    private void initBoardToolRv() {
        boardToolRv = new RecyclerView(getActivity());
        boardToolRv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        boardToolRv.setLayoutManager(linearLayoutManager);
        boardToolRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        boardToolRvAdp = new BoardToolRvAdp();
        boardToolRv.setAdapter(boardToolRvAdp);
        boardToolRv.scrollToPosition(0);
        // Inserted at index 0 so it sits above the menu bar that setMenu appends afterwards.
        layout.addView(boardToolRv, 0);
    }

    private void notifyMenu() {
        if (menuAdp != null)
            menuAdp.notifyDataSetChanged();
    }

    /**
     * Menu count and span count are equal, so all six slots lie on one row.
     */
    private void setMenu() {
        int count = 6;
        View_Menu menu = new View_Menu.Builder(getActivity(), this)
                .setMenuCount(count)
                .setSpanCount(count)
                .setBackgroundResource(R.drawable.line_top)
                .build();
        menuAdp = menu.menuAdp;
        layout.addView(menu.itemView);
    }

    /**
     * Runs on each MarkSix_Data notification. The rows were built from the old date list, so the
     * selector is dropped and the adapter data reset before the refresh.
     */
    @Override
    public void update(Object o) {
        // Compares the exact class, so notifications carrying other objects are ignored.
        if (o.getClass().equals(MarkSix_Data.class)) {
            if (boardSelector != null && boardToolRvAdp != null) {
                boardSelector = null;
                boardToolRvAdp.initData();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Binds a menu slot by its position. Slots 0, 1, 2 and 5 get icons and actions, while 3 and 4
     * fall to default and are left blank with no click handler.
     */
    @Override
    public void menuBindViewHolder(ViewHolder_Menu holder) {
        int position = holder.getAbsoluteAdapterPosition();
        // Holders are recycled, so the badge is hidden first and only the cases below turn it back
        // on.
        holder.badge.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0:
                holder.image.setImageResource(R.drawable.ic_marksix_board_password);
                holder.text.setText("選擇密碼");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignores rapid repeat taps, holders no longer bound (NO_POSITION), and
                        // taps while draw data is loading or absent.
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION || MarkSix_Data.get().isLoadingStatus() || !MarkSix_Data.get().isDataStatus())
                            return;
                        // Created on first tap and reused afterwards, so its Firebase listener is
                        // attached only once and disconnect has a single instance to close.
                        if (boardPasswordHandler == null) boardPasswordHandler = new BoardPasswordHandler();
                        boardPasswordHandler.show();
                    }
                });
                break;
            case 1: {
                if (boardSelector != null)
                    holder.badge.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.ic_marksix_board_info);
                holder.text.setText("版路資訊");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION || MarkSix_Data.get().isLoadingStatus() || !MarkSix_Data.get().isDataStatus())
                            return;
                        // Without a finished calculation there is nothing to show, so the
                        // selection dialog is opened instead, along with a prompt.
                        if (boardSelector == null) {
                            new BoardSelector().start();
                            BaseToast.build(getActivity(), "請先選擇密碼或算牌").show(1000);
                            return;
                        }
                        boardSelector.showBoardInfo();
                    }
                });
            }
            break;
            case 2: {
                // The badge marks a result whose next draw is still locked.
                if (!verifySubscribes() && boardSelector != null)
                    holder.badge.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.ic_marksix_lock);
                holder.text.setText("解鎖下期");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION || MarkSix_Data.get().isLoadingStatus() || !MarkSix_Data.get().isDataStatus())
                            return;
                        if (boardSelector == null) {
                            new BoardSelector().start();
                            BaseToast.build(getActivity(), "請先選擇密碼或算牌").show(1000);
                            return;
                        }
                        // Already unlocked: only a toast. Otherwise the subscription flow is
                        // handed to SubscribeBoardHandler, built with the activity.
                        if (verifySubscribes()) {
                            BaseToast.build(getActivity(), "下期已解鎖").show();
                        } else {
                            new SubscribeBoardHandler(getActivity());
                        }
                    }
                });
            }
            break;
            // Always starts a fresh selection dialog, whether or not a result already exists.
            case 5: {
                holder.image.setImageResource(R.drawable.ic_marksix_board_calculate);
                holder.text.setText("開始算牌");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION || MarkSix_Data.get().isLoadingStatus() || !MarkSix_Data.get().isDataStatus())
                            return;
                        new BoardSelector().start();
                    }
                });
            }
            break;
            // Clears listener, icon and text so a recycled holder from another slot leaves nothing
            // behind.
            default:
                holder.itemView.setOnClickListener(null);
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
                break;
        }
    }

    /**
     * Owns one calculation: the selection dialog, the password, the computed rows, their score and
     * the result dialog. A new instance is made for each run.
     */
    class BoardSelector {
        private final String setBoardTypeString = "請選擇要產生幾個號碼的版路";
        /**
         * Seven choices for the first entry, which sets how many numbers each row holds. Seven is
         * also the grid width used once numbers 1..49 are shown.
         */
        private final int boardType = 7;

        // 可選號碼
        private RecyclerView numListRv;
        private BallListRvAdp numListRvAdp;

        // 已選密碼
        private RecyclerView selectedNumListRv;
        private BallListRvAdp selectedNumListRvAdp;

        // 版路資訊
        private RecyclerView boardInfoNumRv;
        private BallListRvAdp boardInfoNumRvAdp;
        private BaseDialog boardInfo;

        // 算牌
        private final int passwordCount = 6;
        private List<Integer> boardPassword = new ArrayList<>();
        /**
         * One row per draw date, built by predictNum. Row 0 is for the upcoming draw.
         */
        private List<List<Integer>> boardNumList;
        private BaseDialog selectDialog;

        /**
         * Minimum time in milliseconds the progress dialog stays up.
         */
        private final long calDelayTime = 2000;
        private ProgressDialog progressDialog;

        public BoardSelector() {

        }

        /**
         * Builds the pick grid and the picked-row preview before the dialog, because
         * setSelectDialog adds both views to it.
         */
        private BoardSelector start() {
            setNumListRv();
            setSelectedNumListRv();
            setSelectDialog();
            return this;
        }

        /**
         * Skips the dialog and computes straight from a given password, as when a saved password
         * is chosen.
         */
        private BoardSelector apply(List<Integer> password) {
            boardPassword = password;
            startCal(false);
            return this;
        }

        /**
         * Shared grid factory. Bottom padding is twice the top padding.
         */
        private RecyclerView getNumberListRv(int spanCount) {
            int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.little);
            int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.large);
            RecyclerView rv = new RecyclerView(getActivity());
            rv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding * 2);
            rv.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            rv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            return rv;
        }

        /**
         * The same adapter serves both phases. It shows seven count balls until the first pick,
         * then 49 number balls.
         */
        private void setNumListRv() {
            numListRv = getNumberListRv(boardType);
            numListRvAdp = new BallListRvAdp() {

                @Override
                public void setNum(ViewHolder_NumberBall holder) {
                    int position = holder.getAbsoluteAdapterPosition();
                    String ballString;
                    int drawableResource;
                    // Before any pick, each ball shows a count. Afterwards each ball shows a
                    // two-digit number coloured by MarkSix_Data's ball colour list.
                    if (boardPassword.size() <= 0) {
                        drawableResource = R.drawable.ball_yellow;
                        ballString = String.format("%d碼", position + startNum);
                    } else {
                        drawableResource = MarkSix_Data.get().getBallColor().get(startNum + position);
                        ballString = String.format("%02d", position + startNum);
                    }
                    holder.ballImg.setImageResource(drawableResource);
                    holder.ballImg.setAlpha(0.95f);
                    holder.ballNum.setText(ballString);
                    BackgroundEffect.setClickAlpha(holder.itemView);
                }

                // Appends a pick, updates the preview and prompt, and on the first pick switches
                // the grid to numbers.
                @Override
                public void onClick(ViewHolder_NumberBall holder) {
                    // Caps the picks at passwordCount, so a seventh tap only shows a toast.
                    if (boardPassword.size() >= passwordCount) {
                        BaseToast.build(getActivity(), "不能再選擇").show();
                        return;
                    }
                    selectedNumListRv.setVisibility(View.VISIBLE);
                    // Stores position + 1. During the first pick that gives a count of 1..7, and
                    // afterwards a number of 1..49.
                    boardPassword.add(holder.getAbsoluteAdapterPosition() + 1);
                    selectedNumListRvAdp.notifyDataSetChanged();
                    // After the sixth pick, size + 1 is 7, which is over 6, so the prompt asks for
                    // confirmation. Before that it shows how many entries have been picked.
                    if (boardPassword.size() + 1 > passwordCount) {
                        setSelectDialogMessage("確認後開始計算");
                    } else {
                        setSelectDialogMessage(String.format("請選擇第%d個版路密碼", boardPassword.size()));
                    }
                    // Only the first pick goes on. The calls below resolve to this adapter's own
                    // methods, not to the fragment's, and turn it into a seven-column grid of 49
                    // balls.
                    if (boardPassword.size() - 1 > 0) return;
                    ((GridLayoutManager) numListRv.getLayoutManager()).setSpanCount(7);
                    setNumCount(7 * 7);
                    notifyDataSetChanged();
                }
            };
            numListRvAdp.setNumCount(boardType);
            numListRv.setAdapter(numListRvAdp);
        }

        /**
         * Six-slot preview of the picks so far, hidden until the first pick.
         */
        private void setSelectedNumListRv() {
            selectedNumListRv = getNumberListRv(passwordCount);
            // Side padding is widened by a fifth, so for example 20 px becomes 24 px.
            selectedNumListRv.setPadding((int) (selectedNumListRv.getPaddingLeft() * 1.2f), selectedNumListRv.getPaddingTop(),
                    (int) (selectedNumListRv.getPaddingRight() * 1.2f), selectedNumListRv.getPaddingBottom());
            selectedNumListRv.setVisibility(View.GONE);
            selectedNumListRvAdp = new BallListRvAdp() {

                @Override
                public void onBindViewHolder(ViewHolder_NumberBall holder, int position) {
                    // Slots past the current picks stay INVISIBLE rather than GONE, so the
                    // six-column row keeps its spacing.
                    if (position >= boardPassword.size()) {
                        holder.ball.setVisibility(View.INVISIBLE);
                        holder.ballImg.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } else {
                        holder.ball.setVisibility(View.VISIBLE);
                        int number = boardPassword.get(position);
                        // Slot 0 holds the row length, so it is drawn like the count balls. The
                        // other slots are number balls.
                        if (position == 0) {
                            holder.ballImg.setImageResource(R.drawable.ball_yellow);
                            holder.ballNum.setText(String.format("%d碼", number));
                        } else {
                            holder.ballImg.setImageResource(R.drawable.ball_brown);
                            holder.ballNum.setText(String.format("%02d", number));
                        }
                    }
                }
            };
            selectedNumListRvAdp.setNumCount(passwordCount);
            selectedNumListRv.setAdapter(selectedNumListRvAdp);
        }

        /**
         * Built once per selector and reused each time the info dialog is refreshed. Binding reads
         * all six password entries, so boardPassword must hold passwordCount items.
         */
        private void setBoardInfoNumRv() {
            if (boardInfoNumRv != null) return;
            boardInfoNumRv = getNumberListRv(passwordCount);
            boardInfoNumRvAdp = new BallListRvAdp() {

                @Override
                public void onBindViewHolder(ViewHolder_NumberBall holder, int position) {
                    int number = boardPassword.get(position);
                    int drawable;
                    String numberText;
                    if (position == 0) {
                        drawable = R.drawable.ball_yellow;
                        numberText = String.format("%d碼", number);
                    } else {
                        drawable = R.drawable.ball_brown;
                        numberText = String.format("%02d", number);
                    }
                    holder.ballImg.setImageResource(drawable);
                    holder.ballNum.setText(numberText);
                }
            };
            boardInfoNumRvAdp.setNumCount(passwordCount);
            boardInfoNumRv.setAdapter(boardInfoNumRvAdp);
        }


        /**
         * The neutral button resets to the first-pick phase. The positive button accepts either a
         * count alone, which is completed randomly, or all six entries.
         */
        private void setSelectDialog() {
            SpannableStringBuilder title = IconUtils.transFormat(getActivity(), String.format("%s 版路計算", "[ic_board_calculate]"));
            selectDialog = new BaseDialog.Builder(getActivity())
                    .setTitle(title)
                    .setNegativeButton("取消")
                    .setNeutralButton("清除重選", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog baseDialog, View view) {
                            // Clearing also returns the grid to seven columns and seven count
                            // balls, mirroring what the first pick changed.
                            boardPassword.clear();
                            ((GridLayoutManager) numListRv.getLayoutManager()).setSpanCount(boardType);
                            numListRvAdp.setNumCount(boardType);
                            selectedNumListRv.setVisibility(View.GONE);
                            selectedNumListRvAdp.notifyDataSetChanged();
                            numListRvAdp.notifyDataSetChanged();
                            setSelectDialogMessage(setBoardTypeString);
                        }
                    })
                    .setPositiveButton("確認", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog baseDialog, View view) {
                            // Ignored while draw data is loading or absent, because predictNum
                            // reads the date list.
                            if (MarkSix_Data.get().isLoadingStatus() || !MarkSix_Data.get().isDataStatus())
                                return;

                            // With only the count picked, startCal(true) builds the other five
                            // entries at random and keeps the picked count as entry 0.
                            if (boardPassword.size() == 1) {
                                startCal(true);
                                baseDialog.dismiss();
                            } else if (boardPassword.size() == passwordCount) {
                                startCal(false);
                                baseDialog.dismiss();
                            } else {
                                BaseToast.build(getActivity(), "版路密碼未選擇").show();
                            }
                        }
                    }).build();
            selectDialog.getMessageText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.base));
            // The preview is added first, so it sits above the pick grid.
            selectDialog.addView(selectedNumListRv);
            selectDialog.addView(numListRv);
            setSelectDialogMessage(setBoardTypeString);
            selectDialog.show();
        }

        /**
         * Tolerates calls before the dialog exists, as in the first onClick paths while building.
         */
        private void setSelectDialogMessage(CharSequence s) {
            if (selectDialog == null) return;
            selectDialog.setMessage(s);
        }

        /**
         * Removes letters, ASCII and full-width punctuation and some CJK numeral characters, then
         * trims, so a draw label becomes digits for Integer.valueOf.
         */
        private String replaceSymbol(String str) {
            String regEx = "[a-zA-Z`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？一二三四五六日\\-]";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(str);
            str = matcher.replaceAll("").trim();
            return str;
        }

        /**
         * Builds one sorted row of distinct numbers per draw date. Each row is a deterministic
         * function of the password and that date's digits.
         */
        public List<List<Integer>> predictNum(List<Integer> password) {
            // The row length. It also scales both offsets below.
            int firstNum = password.get(0);

            // The starting offset is 447.4652465747 times firstNum squared, since it is multiplied
            // by firstNum again below. For firstNum 6 it starts near 16108.75 and grows by about
            // 2003.13 per attempt.
            double k1 = 447.4652465747 * firstNum;
            double k2 = 333.854231231564 * firstNum;

            // Fixed multipliers used in every attempt: k[0] as the modulus of the date term, and
            // k[1] and k[2] as scale factors.
            double[] k = new double[]{7687.87412, 99.731545434, 71.213211111};
            List<String> dateList = MarkSix_Data.get().getDateList();
            String nextDraw = MarkSix_Data.get().getNextDraw();
            List<List<Integer>> resultList = new ArrayList<>();


            // There are dateList.size() rows. Row 0 comes from nextDraw and row i from
            // dateList.get(i - 1); for example, three dates give rows from nextDraw, date 0 and
            // date 1.
            for (int i = 0; i < dateList.size(); i++) {
                String date;
                if (i == 0) {
                    date = replaceSymbol(nextDraw);
                } else {
                    date = replaceSymbol(dateList.get(i - 1));
                }
                // Throws NumberFormatException if anything other than an integer is left after
                // stripping. Squaring is done in double through Math.pow, so large date numbers do
                // not overflow int.
                int dateNum = Integer.valueOf(date);
                List<Integer> marksix = new ArrayList<>();
                double result = k1 * firstNum;
                // Attempts repeat until firstNum distinct numbers are collected. A duplicate is
                // dropped, but result still advances by k2, so the next attempt uses a different
                // offset.
                while (marksix.size() < firstNum) {
                    double base = Math.pow(dateNum, 2) / password.get(1) % k[0] + result;
                    double value = Math.sqrt(base * (password.get(2) * k[1]) / password.get(3) * (password.get(4) * k[2]));
                    // For a non-negative product, % 49 leaves 0 up to just under 49, and adding 1
                    // then casting gives 1..49. For example, 1234.7 % 49 = 9.7, plus 1 is 10.7,
                    // cast to 10.
                    int number = (int) (value * password.get(5) % 49 + 1);
                    if (!marksix.contains(number)) {
                        marksix.add(number);
                    }
                    result += k2;
                }
                // Sorted ascending, so each row lists its numbers in order.
                Collections.sort(marksix);
                resultList.add(marksix);
            }
            return resultList;
        }

        /**
         * Written by setResult on the worker thread. They are read by setBoardInfo in the UI
         * runnable, which is posted only after setResult returns.
         */
        private int winPeriodCount = 0;
        private int winNumCount = 0;
        private String boardScore;
        private int scoreLevel = 1;

        /**
         * Creates the info dialog on first use, then on every run refreshes its message and
         * password balls and shows it if hidden.
         */
        private void setBoardInfo() {
            if (boardInfo == null) {
                SpannableStringBuilder title = IconUtils.transFormat(getActivity(), String.format("%s 版路資訊", "[ic_board_info]"));
                SpannableStringBuilder cal = IconUtils.transFormat(getActivity(), String.format("%s隨機重算", "[ic_board_calculate]"));
                SpannableStringBuilder save = IconUtils.transFormat(getActivity(), String.format("%s記憶版路", "[ic_board_password]"));
                boardInfo = new BaseDialog.Builder(getActivity())
                        .setTitle(title)
                        .setPositiveButton("確定")
                        .setNegativeButton(cal, new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog baseDialog, View view) {
                                startCal(true);
                            }
                        })
                        .setNeutralButton(save, new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog baseDialog, View view) {
                                BoardToolHandler.savePassword(getActivity(), boardPassword);
                            }
                        })
                        .build();
                setBoardInfoNumRv();
                boardInfo.addView(boardInfoNumRv);
            }
            // Each period counts as seven balls. With 30 periods, for example, the lines read x/30
            // periods and y/210 balls.
            int markSixCount = MarkSix_Data.get().getCount();
            // boardScore holds bracketed star tokens, which pass through IconUtils.transFormat
            // with the rest of the message.
            String message = String.format("版路評價: %s\n中獎期數: %d/%d 期\n中獎球數: %d/%d 球", boardScore, winPeriodCount, markSixCount, winNumCount, markSixCount * 7);
            boardInfo.setMessage(IconUtils.transFormat(getActivity(), message));
            boardInfoNumRvAdp.notifyDataSetChanged();
            if (!boardInfo.isShowing())
                boardInfo.show();
        }

        /**
         * Computes on a new thread while a non-cancellable progress dialog blocks input. Results
         * are applied on the UI thread.
         */
        private void startCal(boolean isRandom) {
            // Becomes the fragment's current selector before computing, which also drives the menu
            // badges from here on.
            boardSelector = this;
            showProgressDialog();

            new Thread(new Runnable() {
                final long startTime = System.currentTimeMillis();

                @Override
                public void run() {
                    // The random password replaces the current one before prediction, so the rows,
                    // the score and a later save all use the same entries.
                    if (isRandom)
                        boardPassword = getRandomPassword();
                    boardNumList = predictNum(boardPassword);
                    setResult();

                    // The progress dialog is kept up until calDelayTime has passed since the
                    // start, however long the computation took.
                    long loadingTime = System.currentTimeMillis() - startTime;
                    // For example, 300 ms of work gives a 1700 ms sleep, and 2500 ms of work gives
                    // none.
                    long delayTime = calDelayTime - loadingTime;
                    if (delayTime <= 0) delayTime = 0;

                    try {
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Adapter refresh, info dialog and progress dismissal must run on the UI
                    // thread. notifyDataSetChanged runs first so the list holds the new rows
                    // before the info dialog opens. A fragment detached during the calculation,
                    // as on rotation, has no activity to post to, and the result is dropped.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            setBoardInfo();
                            dismissProgressDialog();
                        }
                    });
                }
            }).start();
        }

        /**
         * Keeps entry 0 when one was picked, or otherwise draws it from 1..7. The other five are
         * drawn independently from 1..49, so repeats are possible.
         */
        private List<Integer> getRandomPassword() {
            List<Integer> randomPassword = new ArrayList<>();
            // Math.random() is below 1, so random * 7 + 1 truncates to 1..7.
            if (boardPassword == null || boardPassword.size() <= 0)
                randomPassword.add((int) (Math.random() * boardType + 1));
            else
                randomPassword.add(boardPassword.get(0));
            for (int i = 1; i < passwordCount; i++) {
                randomPassword.add((int) (Math.random() * 49 + 1));
            }
            return randomPassword;
        }

        /**
         * Counts periods with at least one hit and total hit numbers. For example, row [3, 17, 40]
         * against a draw holding 17 and 40 adds one period and two numbers.
         */
        private void setResult() {
            List<List<Integer>> markSix = MarkSix_Data.get().getNumList();
            winPeriodCount = 0;
            winNumCount = 0;
            // Period 0 is the upcoming draw and has no drawn result yet, so scoring starts at 1.
            // Row p of boardNumList is built from dateList entry p-1, so it is compared with drawn
            // row p-1, as BoardToolRvAdp colours it.
            for (int period = 1; period < boardNumList.size(); period++) {
                boolean isWin = false;
                for (int i = 0; i < boardNumList.get(period).size(); i++) {
                    int number = boardNumList.get(period).get(i);
                    if (markSix.get(period - 1).contains(number)) {
                        isWin = true;
                        winNumCount++;
                    }
                }
                if (isWin)
                    winPeriodCount++;
            }
            // calculateScore, given the row length and the number of winning periods, returns a
            // star count. Three gives three tokens, and zero gives an empty score.
            scoreLevel = BoardToolHandler.calculateScore(boardPassword.get(0), winPeriodCount);
            String score = "";
            for (int i = 0; i < scoreLevel; i++) {
                score += "[ic_star]";
            }
            boardScore = score;
        }

        /**
         * One progress dialog per selector, built lazily. It is not cancellable, so the screen
         * cannot be used until dismissProgressDialog runs.
         */
        private void showProgressDialog() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog.Builder(getActivity())
                        .setMessage("版路計算中...")
                        .setCancelable(false)
                        .build();
            }
            progressDialog.show();
        }

        private void dismissProgressDialog() {
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        /**
         * Does nothing until setBoardInfo has built the dialog after a finished calculation.
         */
        private void showBoardInfo() {
            if (boardInfo != null)
                boardInfo.show();
        }
    }

    /**
     * Shows the user's saved passwords in a dialog, live from Firebase. Tapping one runs a
     * calculation with it, and a long press opens BoardToolHandler's editor.
     */
    class BoardPasswordHandler {
        private final int passwordCount = 6;
        private BaseDialog passwordDialog;
        private RecyclerView passwordRv;
        private RecyclerView.Adapter<ViewHolder_NumList> passwordRvAdp;
        private DatabaseReference boardPasswordRef;
        private List<BoardPassword> passwordItems = new ArrayList<>();
        private boolean connected = false;

        /**
         * Order matters. The adapter must exist before connectBoardPassword, because its callbacks
         * notify passwordRvAdp, and the dialog must exist before the list is added to it.
         */
        public BoardPasswordHandler() {
            initPasswordRv();
            initPasswordDialog();
            connectBoardPassword();
            passwordDialog.addView(passwordRv);
        }

        /**
         * Attaches at most once per handler, and only when a non-empty uid is available. Otherwise
         * the list stays empty.
         */
        private void connectBoardPassword() {
            String uid = UserProfile.get().getUid();
            if (!connected && uid != null && !uid.equals("")) {
                connected = true;
                boardPasswordRef = FirebaseDatabase.getInstance().getReference("boardTool/boardPassword/").child(uid);
                // Children are delivered in ascending timestamp order, so passwordItems is
                // appended oldest first.
                boardPasswordRef.orderByChild("timestamp").addChildEventListener(boardPasswordVal);
            }
        }

        /**
         * Keeps passwordItems and the adapter in step using per-item notifications instead of full
         * refreshes.
         */
        private ChildEventListener boardPasswordVal = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                BoardPassword boardPassword = new BoardPassword(dataSnapshot);
                passwordItems.add(boardPassword);
                // The item was just appended, so this notifies the last position.
                passwordRvAdp.notifyItemInserted(passwordItems.indexOf(boardPassword));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Matched by key and updated in place, so only that row is rebound.
                for (int i = 0; i < passwordItems.size(); i++) {
                    if (passwordItems.get(i).getKey().equals(dataSnapshot.getKey())) {
                        passwordItems.get(i).resolveDataSnapshot(dataSnapshot);
                        passwordRvAdp.notifyItemChanged(i);
                        break;
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                for (int i = 0; i < passwordItems.size(); i++) {
                    if (passwordItems.get(i).getKey().equals(dataSnapshot.getKey())) {
                        passwordItems.remove(i);
                        passwordRvAdp.notifyItemRemoved(i);
                        break;
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        /**
         * Detaches the same listener that connectBoardPassword attached. It is called from the
         * fragment's disconnect.
         */
        private void disconnect() {
            if (boardPasswordRef != null)
                if (boardPasswordVal != null)
                    boardPasswordRef.removeEventListener(boardPasswordVal);
        }

        /**
         * Built in code with margins taken from the same dimens as the selector grids.
         */
        private void initPasswordRv() {
            int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.little);
            int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.large);
            passwordRv = new RecyclerView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(horizontalPadding, 0, horizontalPadding, verticalPadding * 2);
            passwordRv.setLayoutParams(params);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            // A reversed layout draws position 0 at the bottom, so later saved passwords appear
            // above earlier ones.
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            passwordRv.setLayoutManager(linearLayoutManager);
            passwordRv.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            passwordRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            // Each row shows a hint and the password as balls, entry 0 as a yellow count and the
            // rest as two-digit numbers.
            passwordRvAdp = new RecyclerView.Adapter<ViewHolder_NumList>() {
                @NonNull
                @Override
                public ViewHolder_NumList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
                    return new ViewHolder_NumList(view, passwordCount);
                }

                @Override
                public void onBindViewHolder(@NonNull ViewHolder_NumList holder, int position) {
                    // The item and its password are captured here, so the listeners set below act
                    // on the item bound at this position.
                    BoardPassword item = passwordItems.get(position);
                    List<Integer> password = item.getPassword();
                    holder.title.setText(item.getHint());
                    holder.num[0].setText(String.format("%d碼", password.get(0)));
                    holder.img[0].setImageResource(R.drawable.ball_yellow);
                    // Starts at 1 because slot 0 was filled above. It assumes holder.num and
                    // holder.img have room for every entry, as the holder is built with
                    // passwordCount slots.
                    for (int i = 1; i < password.size(); i++) {
                        holder.num[i].setText(String.format("%02d", password.get(i)));
                        holder.img[i].setImageResource(R.drawable.ball_brown);
                    }
                    BackgroundEffect.setClickAlpha(holder.itemView);

                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                                return false;
                            // Returning true consumes the long press, so the row's click does not
                            // also fire.
                            BoardToolHandler.editPassword(getActivity(), item);
                            return true;
                        }
                    });

                    // Listeners are set again on every bind, replacing those of the item this
                    // holder showed before.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                                return;
                            // Runs a calculation straight from the saved password, without the
                            // selection dialog, then closes the password dialog.
                            new BoardSelector().apply(password);
                            dismiss();
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return passwordItems.size();
                }
            };
            passwordRv.setAdapter(passwordRvAdp);
            passwordRv.scrollToPosition(0);
        }

        private void initPasswordDialog() {
            SpannableStringBuilder title = IconUtils.transFormat(getActivity(), String.format("%s 版路密碼", "[ic_board_password]"));
            // The limit shown comes from Parameter's price settings.
            String msg = String.format("您記憶的版路密碼\n上限%s組密碼，長按可編輯", Parameter.get().getPrice().getBoardPasswordCount());
            passwordDialog = new BaseDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(msg)
                    .setWindowSize(1, 0.9f)
                    .setPositiveButton("確定")
                    .build();
        }

        private void show() {
            if (passwordDialog != null)
                passwordDialog.show();
        }

        private void dismiss() {
            if (passwordDialog != null)
                passwordDialog.dismiss();
        }
    }
}
