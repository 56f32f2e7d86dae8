/*
 * Shows one forum article and its replies in a list, with a menu row below that offers return and
 * reply. onCreate builds a ForumItem from the fragment arguments, observes it and calls its four
 * data methods in order. onCreateView then builds the list and menu in code and also observes
 * BlockData. Notifications from either source redraw the list through update. onDestroy drops the
 * item's listener and both registrations.
 */
package com.telrobex.marksix.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.telrobex.marksix.R;
import com.telrobex.marksix.activitys.PostActivity;
import com.telrobex.marksix.adapter.ArticleRvAdp;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.eventHandlers.PhoneVerifyHandler;
import com.telrobex.marksix.firebaseClass.ForumItem;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.BlockData;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

public class ArticleFragment extends Fragment implements Observer<Object>, MenuRvAdp.MenuBindViewHolder {
    private View view;
    private LinearLayout layout;

    /**
     * Built from the arguments and shared with the adapter; its key identifies which ForumItem
     * notifications concern this article.
     */
    private ForumItem forumItem;

    private ArticleRvAdp articleRvAdp;
    private RecyclerView articleRv;

    /**
     * The bundle is handed straight to setArguments; onCreate turns it into a ForumItem.
     */
    public static ArticleFragment newInstance(Bundle bundle){
        ArticleFragment articleFragment = new ArticleFragment();
        articleFragment.setArguments(bundle);
        return articleFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            forumItem = new ForumItem(getArguments());
            // The observer is registered before the data methods run, so any notification they
            // trigger reaches this fragment.
            forumItem.registerObserver(this);
            forumItem.getForumItemBaseData();
            forumItem.getUserData();
            forumItem.getArticleContent();
            forumItem.getResponseArticle();
        } else {
            // Without arguments, an empty ForumItem keeps the field non-null; setArticleRv then
            // pops this fragment off the back stack.
            forumItem = new ForumItem();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setArticleRv();
        setMenu();

        // BlockData is observed only from view creation, whereas the ForumItem observer is
        // registered in onCreate; both are released in onDestroy.
        BlockData.get().registerObserver(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    /**
     * Removes the item's listener and its observer link. The BlockData unregister runs even when
     * forumItem is null.
     */
    private void disconnect(){
        if (forumItem != null){
            forumItem.removeListener();
            forumItem.unRegisterObserver(this);
        }
        BlockData.get().unRegisterObserver(this);
    }

    private void setMenu() {
        View_Menu menu = new View_Menu.Builder(getActivity(),this)
                .setMenuCount(6)
                .setSpanCount(6)
                .setBackgroundResource(R.drawable.line_top)
                .build();
        layout.addView(menu.itemView);
    }

    private void setArticleRv() {
        articleRv = new RecyclerView(getActivity());
        LinearLayout.LayoutParams rvParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        articleRv.setLayoutParams(rvParam);
        LinearLayoutManager articleLM = new LinearLayoutManager(getActivity());
        articleRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        articleRv.setLayoutManager(articleLM);
        // The cast relies on the default animator being a SimpleItemAnimator. Turning off change
        // animations stops rows from cross-fading on each notifyDataSetChanged.
        RecyclerView.ItemAnimator animator = articleRv.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        // With no arguments there is no article to show, so the fragment pops itself off the back
        // stack and the list is never attached.
        if (getArguments() == null)
            FragmentFactory.get().popBackStackImmediate();
        else {
            // An adapter kept from an earlier view is reused, so rebuilding the view while this
            // fragment instance lives on does not create a second adapter for the same forumItem.
            articleRvAdp = articleRvAdp != null ? articleRvAdp : new ArticleRvAdp(forumItem);
            articleRv.setAdapter(articleRvAdp);
            layout.addView(articleRv, 0);
        }
    }

    @Override
    public void update(Object object) {
        if (object.getClass().equals(ForumItem.class)){
            ForumItem item = (ForumItem) object;
            // Only notifications for the item whose key matches this article redraw the list; the
            // sender's key must be non-null.
            if (articleRvAdp != null && item.getKey().equals(forumItem.getKey())){
                articleRvAdp.notifyDataSetChanged();
            }
        }
        // This check is separate from the ForumItem check, and any BlockData change redraws every
        // row.
        if (object.getClass().equals(BlockData.class)){
            if (articleRvAdp != null){
                articleRvAdp.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the menu cell for its position: 0 returns to the previous fragment, 5 starts a reply,
     * and positions 1 to 4 are left without image or text.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void menuBindViewHolder(ViewHolder_Menu holder) {
        int position = holder.getAbsoluteAdapterPosition();
        switch (position){
            case 0:
                holder.image.setImageResource(R.drawable.ic_marksix_return);
                holder.text.setText("返回");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoFastClickUtils.isFastClick()&&holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                            FragmentFactory.get().popBackStackImmediate();
                        }
                    }
                });
                break;
            case 5:
                holder.image.setImageResource(R.drawable.ic_marksix_post);
                holder.text.setText("回覆文章");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoFastClickUtils.isFastClick()&&holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                            // A reply needs a non-null, non-empty key, so for an article without a
                            // key the tap does nothing.
                            if (forumItem != null &&
                                    forumItem.getKey() != null &&
                                    !forumItem.getKey().equals("")){
                                PhoneVerifyHandler phoneVerifyHandler = new PhoneVerifyHandler(getActivity());
                                // If the phone check fails, the tap ends here and PostActivity is
                                // never opened.
                                if (!phoneVerifyHandler.phoneVerifyCheck()) return;
                                PostActivity.responseArticle(getActivity(),forumItem.getKey());
                            }
                        }
                    }
                });
                break;
            default:
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
                break;
        }
    }
}
