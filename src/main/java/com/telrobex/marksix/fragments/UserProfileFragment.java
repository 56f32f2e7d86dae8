/*
 * Shows the signed-in user's profile screen: name, framed avatar, a stats list redrawn every five
 * seconds, and a one-row menu of shortcuts whose badges follow the UserProfile singleton.
 * onCreateView builds it in a fixed order: look up views, set up the avatar and list, fill the
 * data, register as a UserProfile observer, start the refresh loop, append the menu, then prompt
 * for a missing avatar. When UserProfile notifies, update reloads the name and avatar and redraws
 * both adapters, which rebinds the menu cells through menuBindViewHolder. The observer is dropped
 * in onDestroyView, while the refresh loop is cancelled in onDestroy.
 */
package com.telrobex.marksix.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.R;
import com.telrobex.marksix.activitys.AvatarUploadActivity;
import com.telrobex.marksix.activitys.GetRewardActivity;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.adapter.UserDataRvAdp;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.AvatarUtil;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements Observer so UserProfile can push changes into update(), and
 * MenuRvAdp.MenuBindViewHolder so the menu adapter hands each cell back here to be bound by
 * position.
 */
public class UserProfileFragment extends Fragment implements Observer<Object>, MenuRvAdp.MenuBindViewHolder {

    /**
     * Inflated root of the screen; initView looks up its children from it, so it must be assigned
     * before initView runs.
     */
    private View view;
    /**
     * Root LinearLayout; setMenu appends the menu view as its last child, below the stats list.
     */
    private LinearLayout layout;
    private TextViewAutoFit userName;
    private ImageViewAutoFit userAvatar;
    private RecyclerView userDataRv;
    private UserDataRvAdp userDataRvAdp;
    private MenuRvAdp menuAdp;
    /**
     * Delay in milliseconds between list refreshes, so 5000 means one redraw every five seconds
     * while the loop is running.
     */
    private long updateIntervals = 5000L;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the fragment; the
     * runnable touches views, so that must be the main thread.
     */
    private Handler updateHandler = new Handler();
    /**
     * Self-rescheduling task: each run redraws the stats list and then posts itself again, so it
     * keeps running until removeUpdateHandlerCallbacks cancels it.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (userDataRvAdp != null)
                userDataRvAdp.notifyDataSetChanged();
            // Rescheduling at the end of each run measures the five-second gap from the end of the
            // previous run.
            updateHandlerPost();
        }
    };

    /**
     * Each call queues one more delayed run of the same runnable.
     */
    private void updateHandlerPost() {
        updateHandler.postDelayed(updateRunnable, updateIntervals);
    }

    /**
     * removeCallbacks clears every pending post of this runnable at once, which ends the refresh
     * loop.
     */
    private void removeUpdateHandlerCallbacks() {
        if (updateHandler != null)
            updateHandler.removeCallbacks(updateRunnable);
    }

    /**
     * Passes an empty arguments bundle; no argument is read back anywhere in this class.
     */
    public static UserProfileFragment newInstance() {
        UserProfileFragment userProfileFragment = new UserProfileFragment();
        userProfileFragment.setArguments(new Bundle());
        return userProfileFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        layout = view.findViewById(R.id.fragment_userProfile_rootLayout);
        // Forces the root to fill its parent whatever the XML layout says.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        initView();
        initUserAvatar();
        initUserDataRv();
        // Must follow initView, since it writes into userName and userAvatar.
        setData();
        // Registered after the first fill, so later profile changes arrive through update().
        UserProfile.get().registerObserver(this);
        updateHandlerPost();
        // Runs after initUserDataRv so the menu is appended below the weighted list and takes only
        // its own height.
        setMenu();
        // Called last so the dialog appears over a fully built screen.
        hintAvatar();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops update() from writing into views that have been torn down.
        UserProfile.get().unRegisterObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeUpdateHandlerCallbacks();
    }

    private void initView() {
        userDataRv = view.findViewById(R.id.fragment_userProfile_userDataRv);
        userName = view.findViewById(R.id.fragment_userProfile_userName);
        userAvatar = view.findViewById(R.id.fragment_userProfile_userAvatar);
        // Shadow of radius 2 offset 2 pixels right and down in dark gray, for legibility over the
        // background.
        userName.setShadowLayer(2.0f, 2.0f, 2.0f, Color.DKGRAY);
    }

    private void initUserDataRv() {
        // Weight 1 lets the list take the height left over by the menu that setMenu appends below
        // it.
        userDataRv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        userDataRv.setLayoutManager(layoutManager);
        // Removes the edge glow when the list is scrolled past its ends.
        userDataRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        userDataRvAdp = new UserDataRvAdp();
        userDataRv.setAdapter(userDataRvAdp);
    }

    private void updateAvatar() {
        // Confirmation dialog: the positive button opens AvatarUploadActivity and closes the
        // dialog; the negative button is given only its label.
        new BaseDialog.Builder(getActivity())
                .setTitle(IconUtils.transFormat(getActivity(), String.format("%s 更新頭貼", "[ic_avatar]")))
                .setMessage("選擇圖片")
                .setNegativeButton("取消")
                .setPositiveButton("選擇圖片", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View v) {
                        AvatarUploadActivity.start(getActivity());
                        dialog.dismiss();
                    }
                }).show();
    }

    private void initUserAvatar() {
        // Draws a dark-yellow frame around the avatar with a thickness taken from the veryLittle
        // dimension.
        userAvatar.setFrame(getResources().getColor(R.color.colorDarkYellow),
                getResources().getDimensionPixelOffset(R.dimen.veryLittle));
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so only one dialog opens.
                if (NoFastClickUtils.isFastClick()) return;
                updateAvatar();
            }
        });
    }

    private void setUserName() {
        userName.setText(UserProfile.get().getUserName());
    }

    private void setUserAvatar() {
        // AvatarUtil receives both the uid and the stored avatar value along with the target view.
        AvatarUtil.setAvatar(UserProfile.get().getUid(), UserProfile.get().getUserAvatar(), userAvatar);
    }

    /**
     * Runs on every onCreateView while the profile has no avatar, offering the upload with the
     * first-upload reward amount in the message.
     */
    private void hintAvatar() {
        if (!UserProfile.get().isAvatar()) {
            SpannableStringBuilder title = IconUtils.transFormat(getActivity(), String.format("%s 沒有大頭貼照", "[ic_avatar]"));
            SpannableStringBuilder config = IconUtils.transFormat(getActivity(), String.format("%s上傳頭貼", "[ic_avatar]"));
            // Reward amount from the Parameter singleton; getReward must already be non-null here,
            // or this line throws.
            long profit = Parameter.get().getReward().getFirstTimeUploadAvatar();
            // The amount is formatted with %d in the default locale, so a profit of 100 renders as
            // "100" inside the message.
            String msg = String.format(Locale.getDefault(), "首次上傳大頭貼照\n可獲得%s銀兩 %d 個", "[ic_money]", profit);
            new BaseDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(IconUtils.transFormat(getActivity(), msg))
                    .setNegativeButton("稍後再說")
                    .setPositiveButton(config, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {
                            AvatarUploadActivity.start(getActivity());
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Fills name and avatar; used both at creation and on each profile update.
     */
    private void setData() {
        setUserName();
        setUserAvatar();
    }

    private void notifyUserData() {
        // Guards against a notification arriving before initUserDataRv has created the list and
        // adapter.
        if (userDataRv != null && userDataRvAdp != null)
            userDataRvAdp.notifyDataSetChanged();
    }

    private void notifyMenu() {
        // menuAdp is assigned only in setMenu, which runs after registration, so a notification in
        // between finds it null.
        if (menuAdp != null)
            menuAdp.notifyDataSetChanged();
    }

    private void setMenu() {
        // Six cells in six columns form a single row; positions 0, 1, 3, 4 and 5 get content,
        // while position 2 falls to the default branch and stays blank.
        View_Menu view_menu = new View_Menu.Builder(getActivity(), this)
                .setMenuCount(6)
                .setSpanCount(6)
                .setBackgroundResource(R.drawable.line_top)
                .build();
        // Kept so notifyMenu can rebind every cell and refresh badges when the profile changes.
        menuAdp = view_menu.menuAdp;
        layout.addView(view_menu.itemView);
    }

    @Override
    public void update(Object observed) {
        // Exact class match: any other observed type, including a subclass, is ignored, and a null
        // argument would throw.
        if (observed.getClass().equals(UserProfile.class)) {
            setData();
            notifyUserData();
            notifyMenu();
        }
    }

    @Override
    public void menuBindViewHolder(final ViewHolder_Menu viewHolder_menu) {
        // The position at bind time decides which shortcut this holder shows.
        int position = viewHolder_menu.getAbsoluteAdapterPosition();
        // Badge is reset first because holders are recycled; each case turns it back on only when
        // its own condition holds.
        viewHolder_menu.badge.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0:
                // Badge shows while isNextPredict is false.
                if (!UserProfile.get().isNextPredict())
                    viewHolder_menu.badge.setVisibility(View.VISIBLE);
                viewHolder_menu.image.setImageResource(R.drawable.ic_marksix_post_predict);
                viewHolder_menu.text.setText("我的報號");
                viewHolder_menu.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        // Taps on a holder that is no longer bound to an adapter position are
                        // ignored.
                        if (viewHolder_menu.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // Tag joins the uid with the fragment name, e.g. uid "abc" gives
                        // "abc_PredictFragment".
                        String tag = String.format("%s_%s", UserProfile.get().getUid(), "PredictFragment");
                        FragmentFactory.get().add(R.id.mainActivity_frameLayout, PredictFragment.newInstance(UserProfile.get().getUid()), tag);
                    }
                });
                break;
            case 1:
                if (!UserProfile.get().isAvatar())
                    viewHolder_menu.badge.setVisibility(View.VISIBLE);
                viewHolder_menu.image.setImageResource(R.drawable.ic_marksix_avatar);
                viewHolder_menu.text.setText("更新頭貼");
                viewHolder_menu.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (viewHolder_menu.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        updateAvatar();
                    }
                });
                break;
            case 3:
                // Badge shows while free money can be claimed.
                if (UserProfile.get().isCanFreeMoney())
                    viewHolder_menu.badge.setVisibility(View.VISIBLE);
                viewHolder_menu.image.setImageResource(R.drawable.ic_marksix_gift);
                viewHolder_menu.text.setText("免費銀兩");
                viewHolder_menu.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (viewHolder_menu.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        GetRewardActivity.freeMoney(getActivity());
                    }
                });
                break;
            case 4:
                viewHolder_menu.image.setImageResource(R.drawable.ic_marksix_block);
                viewHolder_menu.text.setText("封鎖清單");
                viewHolder_menu.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (viewHolder_menu.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        getBlockList();
                    }
                });
                break;
            case 5:
                // Badge shows while isMail is true.
                if (UserProfile.get().isMail())
                    viewHolder_menu.badge.setVisibility(View.VISIBLE);
                viewHolder_menu.image.setImageResource(R.drawable.ic_marksix_mail);
                viewHolder_menu.text.setText("郵件");
                viewHolder_menu.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (viewHolder_menu.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // Rechecked at tap time, since the mail state may have changed since this
                        // cell was bound.
                        if (!UserProfile.get().isMail()) {
                            BaseToast.build(getActivity(), "沒有新郵件").show();
                            return;
                        }
                        FragmentFactory.get().add(R.id.mainActivity_frameLayout, MailFragment.newInstance(), "MailFragment");
                    }
                });
                break;
            default:
                // Clears icon, text and click listener so a recycled holder shows nothing left
                // over from another position.
                viewHolder_menu.image.setImageDrawable(null);
                viewHolder_menu.text.setText(null);
                viewHolder_menu.itemView.setOnClickListener(null);
                break;
        }
    }

    /**
     * Reads the user's block list once from the Realtime Database and opens a filtered
     * PredictFragment, or toasts when the list is empty.
     */
    private void getBlockList() {
        final String uid = UserProfile.get().getUid();
        // Returns before the progress dialog is shown, so a null or empty uid leaves no dialog
        // open.
        if (uid == null || uid.equals("")) return;
        // Non-cancellable progress dialog; both callbacks below dismiss it, on success and on
        // failure.
        final ProgressDialog progress = new ProgressDialog.Builder(getActivity()).setCancelable(false).show();
        FirebaseDatabase.getInstance()
                .getReference(String.format("userProfile/blockList/%s", uid))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Each child's key is taken as a blocked uid; child values are not read.
                        if (dataSnapshot.exists()) {
                            List<String> blockList = new ArrayList<>();
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                // Stops collecting at the first child that reports it does not
                                // exist.
                                if (!ds.exists()) break;
                                blockList.add(ds.getKey());
                            }
                            if (blockList.size() > 0) {
                                // Fixed tag "Block_PredictFragment", unlike the per-user tag built
                                // for the predictions shortcut.
                                String tag = String.format(Locale.getDefault(),
                                        "%s_%s", "Block", "PredictFragment");
                                FragmentFactory.get().add(R.id.mainActivity_frameLayout, PredictFragment.newInstance(blockList),
                                        tag);
                            } else {
                                BaseToast.build(getActivity(), "沒有封鎖的對象").show();
                            }
                        } else {
                            // Same message as an empty child list: a missing node and a node with
                            // no entries are treated alike.
                            BaseToast.build(getActivity(), "沒有封鎖的對象").show();
                        }
                        progress.dismiss();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // On a cancelled or failed read the user is told to try again later.
                        BaseToast.build(getActivity(), "請稍候再試").show();
                        progress.dismiss();
                    }
                });
    }
}
