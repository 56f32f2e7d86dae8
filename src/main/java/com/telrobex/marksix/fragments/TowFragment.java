/*
 * Shows a scrolling list driven by TowRvAdp above a six-slot menu bar, and rebuilds that list
 * whenever the shared MarkSix_Data singleton notifies this fragment as an observer. The automatic
 * and single-number menu actions run the adapter's tow on a background thread after an 800 ms
 * pause. They then return to the UI thread to redraw the list, reset the result cursor and show
 * either a summary dialog or a toast. A search action steps through the result positions the
 * adapter reports. A toggle sets the adapter's no-special flag, and switching it on waits for a
 * rewarded video to report success. The observer is registered in onCreateView and removed in
 * onDestroyView.
 */
package com.telrobex.marksix.fragments;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.BallListRvAdp;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.adapter.TowRvAdp;
import com.telrobex.marksix.ads.RewardedVideo_Ads;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.ResultListener;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

import java.util.List;
import java.util.Locale;

/**
 * Acts as both the data observer and the menu binder, so MenuRvAdp calls menuBindViewHolder for
 * every slot it binds.
 */
public class TowFragment extends Fragment implements Observer, MenuRvAdp.MenuBindViewHolder {

    private View view;
    private LinearLayout layout;
    /**
     * Kept so notifyMenu can rebind the menu, which refreshes the slot 2 label and the slot 5
     * badge; it is null until setMenu has run.
     */
    private MenuRvAdp menuAdp;
    /**
     * Created lazily on first use and reused for every later tow.
     */
    private ProgressDialog progressDialog;

    // 拖牌
    private RecyclerView towRv;
    private TowRvAdp towRvAdp;
    /**
     * Index into the list from getTowResult that the next search tap jumps to; each finished tow
     * resets it to 0 so searching restarts at the first group.
     */
    private int resultGroupIndex = 0;// 結果查詢用的紀錄指標

    // 建構
    public static TowFragment newInstance() {
        // 建構
        TowFragment fragment = new TowFragment();
        // 設置Bundle
        Bundle bundle = new Bundle();
        // The bundle is empty; it only gives the fragment an arguments object.
        fragment.setArguments(bundle);
        // 返回fragment
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // view returned below.
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);

        layout = view.findViewById(R.id.empty_linearLayout);
        // Makes the container fill its parent so the weighted list can take whatever height the
        // menu bar leaves.
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        // 開始執行
        initTowRv();


        // Observer
        MarkSix_Data.get().registerObserver(this);


        // Runs after initTowRv, so the menu is appended below the list; initTowRv inserts the list
        // at index 0, which keeps it on top either way.
        setMenu();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView so the singleton stops calling update once
        // this fragment's views are gone.
        super.onDestroyView();
        // Observer
        MarkSix_Data.get().unRegisterObserver(this);
    }

    private void notifyMenu(){
        // Null before setMenu has run, so earlier calls do nothing.
        if (menuAdp!= null){
            menuAdp.notifyDataSetChanged();
        }
    }

    /**
     * 目錄
     */
    private void setMenu() {

        // Six slots laid out in one row of six spans; menuBindViewHolder decides what each slot
        // shows and does.
        View_Menu menu = new View_Menu.Builder(getActivity(), this)
                .setMenuCount(6)
                .setSpanCount(6)
                .setBackgroundResource(R.drawable.line_top)
                .build();
        menuAdp = menu.menuAdp;

        layout.addView(menu.itemView);
    }

    private void initTowRv() {
        // Built in code with a layout weight of 1 so it stretches over the space above the menu
        // bar.
        towRv = new RecyclerView(getActivity());
        towRv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1
        ));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With reverse layout and stack-from-end, adapter position 0 is drawn at the bottom and
        // items fill upward, so scrolling to 0 shows the bottom end of the list.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        towRv.setLayoutManager(layoutManager);
        towRv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        towRvAdp = new TowRvAdp();
        towRv.setAdapter(towRvAdp);
        towRv.scrollToPosition(0);
        // Index 0 puts the list ahead of any view already in the layout, such as the menu bar.
        layout.addView(towRv, 0);

    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 觀察者,刷新開獎資料
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void notifyDataSetChanged() {
        // Skipped until MarkSix_Data reports its data ready, so the adapter does not rebuild while
        // the data is missing.
        if (towRv != null && towRvAdp != null && MarkSix_Data.get().isDataStatus()) {
            // The adapter rebuilds its numbers before the redraw; the menu is refreshed as well
            // because its labels and badge read adapter state.
            towRvAdp.initNumData();
            towRvAdp.notifyDataSetChanged();
            towRv.scrollToPosition(0);

            notifyMenu();
        }

    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            // Not cancelable, so the user cannot close it while a background tow runs; only
            // dismissProgressDialog closes it.
            progressDialog = new ProgressDialog.Builder(getActivity())
                    .setCancelable(false)
                    .build();
        }
        // Prevents calling show again on a dialog that is already visible.
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }

    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    private void showTowResultInfoDialog() {
        // Both counts are read from the adapter after a tow, on the UI thread inside the result
        // callback.
        String groupCount = "找到 " + towRvAdp.getGroupCount() + " 組相符的組合";
        String towNumCount = "拖出 " + towRvAdp.getTowNumCount() + " 個號碼";
        // Used as the positive button label: the search-result icon token followed by the search
        // text, turned into a SpannableStringBuilder by IconUtils.transFormat.
        SpannableStringBuilder title = IconUtils.transFormat(getActivity(), String.format("%s結果查詢", "[ic_search_result]"));

        new BaseDialog.Builder(getActivity())
                .setTouchDismiss(true)
                .setTitle(IconUtils.transFormat(getActivity(), String.format("%s 拖牌結果", "[ic_search_result]")))
                .setMessage(groupCount + "\n" + towNumCount)
                .setPositiveButton(title, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View clickView) {
                        // resultGroupIndex is reset to 0 in the same UI-thread step that shows
                        // this dialog, so this tap lands on the first result group.
                        towResultSearch();
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Menu
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 自動拖牌
    private void autoTow() {
        // Refused while data is missing or still loading, so no tow starts without loaded data.
        if (MarkSix_Data.get().isDataStatus() && !MarkSix_Data.get().isLoadingStatus()) {
            showProgressDialog();

            // The adapter work runs off the UI thread after an 800 ms pause behind the progress
            // dialog; an interrupted sleep is ignored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(800);
                    } catch (Exception e) {
                    }

                    // The listener can be called from this worker thread, so all view work below
                    // is posted to the UI thread.
                    towRvAdp.autoTow(new ResultListener<Boolean>() {
                        @Override
                        public void getResult(Boolean result) {
                            // A null activity means the fragment is no longer attached, and the
                            // result is dropped.
                            if (getActivity() == null) {
                                return;
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 顯示拖牌結果
                                    if (result) {
                                        showTowResultInfoDialog();
                                    } else {
                                        BaseToast.build(getActivity(), "本次拖牌沒有結果").show();
                                    }

                                    // Whatever the outcome, the list is redrawn, the search cursor
                                    // restarts at the first group, the list returns to position 0
                                    // and the menu badge is recomputed.
                                    towRvAdp.notifyDataSetChanged();
                                    resultGroupIndex = 0;
                                    towRv.smoothScrollToPosition(0);
                                    dismissProgressDialog();

                                    notifyMenu();
                                }
                            });

                        }
                    });
                }
            }).start();

        }
    }

    // 反向拖牌
    private void reverseTow() {
        // Same data-ready and not-loading guard as autoTow.
        if (MarkSix_Data.get().isDataStatus() && !MarkSix_Data.get().isLoadingStatus()) {

            // Pixel sizes from dimension resources: the large size pads the picker horizontally,
            // and the very small size is scaled for the top and bottom padding.
            int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.verySmall);
            int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.large);

            // dialog顯示
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setPadding(horizontalPadding, verticalPadding / 2, horizontalPadding, verticalPadding * 2);
            // The picker is seven balls wide. The bottom padding (verticalPadding * 2) is four
            // times the top padding (verticalPadding / 2).
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // 號碼限制只能選一個
            BallListRvAdp ballListRvAdp = new BallListRvAdp();
            ballListRvAdp.setSelectLimit(1);
            recyclerView.setAdapter(ballListRvAdp);

            BaseDialog dialog = new BaseDialog.Builder(getActivity())
                    .setTitle("選擇號碼")
                    .setMessage("選擇您想拖出的號碼")
                    .setNegativeButton("取消")
                    .setPositiveButton("確認", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog baseDialog, View clickView) {
                            // 拖出的號碼
                            List<Integer> targetNumList = ballListRvAdp.getSelectedNumList();
                            // Returning without dismissing keeps the picker open so the user can
                            // choose a number and confirm again.
                            if (targetNumList == null || targetNumList.size() <= 0) {
                                BaseToast.build(getActivity(), "請選擇號碼").show(500);
                                return;
                            }

                            // 進入反向拖牌
                            baseDialog.dismiss();
                            // With the selection limit of one, only the first selected number is
                            // used.
                            setReverseTow(targetNumList.get(0));
                        }
                    })
                    .build();

            // The picker grid is added into the dialog before it is shown.
            dialog.addView(recyclerView);
            dialog.show();
        }
    }

    // 開始反向拖牌
    private void setReverseTow(final int num) {
        // Same flow as autoTow, except that the adapter works from the single chosen number.
        showProgressDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (Exception e) {
                }

                // Result handling matches autoTow: a summary dialog on true, a toast on false,
                // then a redraw and a cursor reset.
                towRvAdp.reverseTow(num, new ResultListener<Boolean>() {
                    @Override
                    public void getResult(Boolean result) {
                        if (getActivity() == null) {
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 顯示拖牌結果
                                if (result) {
                                    showTowResultInfoDialog();
                                } else {
                                    BaseToast.build(getActivity(), "本次拖牌沒有結果").show();
                                }

                                towRvAdp.notifyDataSetChanged();
                                notifyMenu();
                                resultGroupIndex = 0;
                                towRv.smoothScrollToPosition(0);
                                dismissProgressDialog();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    // 結果查詢
    private void towResultSearch() {
        // Each element is an adapter position for one result group; null or empty means there is
        // nothing to browse.
        List<Integer> list = towRvAdp.getTowResult();
        if (list != null && list.size() > 0) {
            // resultGroupIndex cycles through the groups. Once past the last one it wraps back to
            // the first, so repeated taps loop through the results.
            if (resultGroupIndex >= list.size()) {
                resultGroupIndex = 0;
            }

            // For every group but the first, the loop backs off up to four rows from the stored
            // position and keeps the first offset that is not negative. A stored 10 stops at i = 4
            // and scrolls to 6; a stored 2 tries -2 and -1, then stops at i = 2 and scrolls to 0.
            if (resultGroupIndex != 0) {
                int scrollPosition = 0;
                for (int i = 4; i > 0; i--) {
                    scrollPosition = list.get(resultGroupIndex) - i;
                    if (scrollPosition >= 0) {
                        break;
                    }
                }

                towRv.scrollToPosition(scrollPosition);
            } else {
                // The first group scrolls to its stored position with no offset.
                towRv.scrollToPosition(list.get(resultGroupIndex));
            }

            // Shows the group number counted from one, then advances the cursor so the next tap
            // moves to the following group.
            BaseToast.build(getActivity(), String.format(Locale.getDefault(), "第 %d 組", resultGroupIndex + 1)).show(666);
            ++resultGroupIndex;
            return;
        }
        // Reached when getTowResult returns null or an empty list.
        BaseToast.build(getActivity(), "請先完成拖牌").show(800);
    }

    /**
     * Handed to the rewarded video: only a true result enables the exclusion, and the menu refresh
     * then swaps slot 2 to its include label; a false result changes nothing.
     */
    private ResultListener<Boolean> noSpecialNumResult = new ResultListener<Boolean>() {
        @Override
        public void getResult(Boolean result) {
            if (towRvAdp != null){
                if (result) {
                    towRvAdp.setNoSpecial(true);
                    notifyMenu();
                    BaseToast.build(getActivity(), "排除特碼功能已啟用").show(3000);
                }
            }
        }
    };

    // 排除特碼
    private void setNoSpecialNum() {
        // Turning the exclusion off needs only a confirmation, while turning it on goes through
        // the rewarded video and noSpecialNumResult.
        if (towRvAdp != null && towRvAdp.isNoSpecial()) {
            // 要關閉
            new BaseDialog.Builder(getActivity())
                    .setTitle(IconUtils.transFormat(getActivity(), String.format("%s 關閉排除特碼功能", "[ic_no_special]")))
                    .setMessage("拖牌號碼與結果\n將會包含特碼")
                    .setNegativeButton("取消")
                    .setPositiveButton("確認", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            towRvAdp.setNoSpecial(false);
                            notifyMenu();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (towRvAdp != null && !towRvAdp.isNoSpecial()) {
            new BaseDialog.Builder(getActivity())
                    .setTitle(IconUtils.transFormat(getActivity(), String.format("%s 排除特碼", "[ic_no_special]")))
                    .setMessage("拖牌號碼與結果\n不會出現特別號\n\n觀賞一段廣告即可使用此功能")
                    .setNegativeButton("取消")
                    .setPositiveButton("使用", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            // The dialog closes at once; the exclusion is enabled later, only if
                            // the ad reports true to noSpecialNumResult.
                            RewardedVideo_Ads.get().show(noSpecialNumResult);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Observer 當開獎資料改變時
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void update(Object object) {
        // An exact class match, so only a MarkSix_Data payload triggers a refresh and subclasses
        // are ignored.
        if (object.getClass().equals(MarkSix_Data.class)) {
            notifyDataSetChanged();
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // menu
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void menuBindViewHolder(final ViewHolder_Menu holder) {
        // The slot position chooses the content; the click listeners read the position again at
        // tap time to reject holders that are no longer bound.
        int pos = holder.getAbsoluteAdapterPosition();
        // Reset on every bind because holders are reused; only slot 5 can turn the badge back on.
        holder.badge.setVisibility(View.INVISIBLE);
        switch (pos) {
            case 0:
                holder.image.setImageResource(R.drawable.ic_marksix_computer);
                holder.text.setText("自動拖牌");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // NO_POSITION means the holder is no longer bound to an item. Such
                        // taps, and taps repeated too quickly, are ignored.
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        autoTow();
                    }
                });
                return;

            case 1:
                holder.image.setImageResource(R.drawable.ic_marksix_reverse_tow);
                holder.text.setText("自選拖牌");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        reverseTow();
                    }
                });
                return;

            case 2:
                // The label names what the next tap does: include while exclusion is on, exclude
                // while it is off.
                if (towRvAdp != null && towRvAdp.isNoSpecial()) {
                    holder.image.setImageResource(R.drawable.ic_marksix_special);
                    holder.text.setText("包含特碼");
                } else {
                    holder.image.setImageResource(R.drawable.ic_marksix_no_special);
                    holder.text.setText("排除特碼");
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        setNoSpecialNum();
                    }
                });
                return;

            case 5:
                // The badge appears only when the adapter reports at least one result group to
                // browse.
                if (towRvAdp != null && towRvAdp.getGroupCount() > 0) {
                    holder.badge.setVisibility(View.VISIBLE);
                }

                holder.image.setImageResource(R.drawable.ic_marksix_search_result);
                holder.text.setText("結果查詢");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        towResultSearch();
                    }
                });
                return;

            default:
                // Slots 3 and 4 have no action, so a reused holder is cleared of any listener,
                // icon and text left from another slot.
                holder.itemView.setOnClickListener(null);
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
        }
    }
}
