/*
 * Binds forum posts to rows, hiding any post whose author BlockData reports as blocked. Each
 * visible row shows author, title, post time and reply count, plus a report button that is hidden
 * on the user's own posts. Tapping the row opens the post in an ArticleFragment through
 * FragmentFactory and then asks for a delayed interstitial ad; tapping the avatar opens a user
 * menu. Handlers are set on each bind of a visible post because holders are reused, and the
 * avatar's Glide load is cleared when a row is recycled.
 */
package com.telrobex.marksix.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.GlideApp;
import com.telrobex.marksix.R;
import com.telrobex.marksix.ads.Interstitial_Ads;
import com.telrobex.marksix.dialogs.UserOption;
import com.telrobex.marksix.eventHandlers.ReportHandler;
import com.telrobex.marksix.firebaseClass.ForumItem;
import com.telrobex.marksix.fitClass.AvatarUtil;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.fragments.ArticleFragment;
import com.telrobex.marksix.singletonClass.BlockData;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.viewHolder.ViewHolder_Forum;

import java.util.List;
import java.util.Locale;

public class ForumRvAdp extends RecyclerView.Adapter<ViewHolder_Forum> {

    private List<ForumItem> forumItems;

    public ForumRvAdp(List<ForumItem> data) {
        setForumItems(data);
    }

    public void setForumItems(List<ForumItem> data) {
        forumItems = data;
    }

    public void setItemClick(ViewHolder_Forum holder, ForumItem item) {
        // A null id or key becomes an empty string so the fragment tag below never contains
        // "null".
        String uid = item.getUid() == null ? "" : item.getUid();
        String key = item.getKey() != null ? item.getKey() : "";
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post is re-read at the holder's current position when clicked, since rows
                // may shift after binding; posts without a key can't be opened.
                if (holder.getAbsoluteAdapterPosition() == -1 || forumItems.get(holder.getAbsoluteAdapterPosition()).getKey() == null)
                    return;
                Bundle bundle = forumItems.get(holder.getAbsoluteAdapterPosition()).getBundle();
                // The tag looks like "u1_k9_ArticleFragment", giving each post its own fragment
                // tag.
                String tag = String.format("%s_%s_%s", uid, key, "ArticleFragment");
                FragmentFactory.get().add(R.id.mainActivity_frameLayout, ArticleFragment.newInstance(bundle), tag);
                Interstitial_Ads.get().showDelay(holder.context);
            }
        });
    }

    public void setAvatar(ViewHolder_Forum holder, ForumItem item) {
        BackgroundEffect.setClickAlpha(holder.userAvatar);
        AvatarUtil.setAvatar(item.getUid(), item.getUserAvatar(), holder.userAvatar);
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true isFastClick result or a detached holder cancels the tap.
                if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1)
                    return;
                new UserOption.Builder(holder.context, item.getUid())
                        .addAllMenu()
                        .show();
            }
        });
    }

    @Override
    public ViewHolder_Forum onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_forum, null);
        return new ViewHolder_Forum(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder_Forum holder, int position) {
        ForumItem item = forumItems.get(position);
        String uid = item.getUid();
        // A blocked author's row is hidden and gets no new text or listeners.
        if (BlockData.get().isBlock(uid)) {
            holder.hideItem();
            return;
        }
        holder.showItem();
        String userName = item.getUserName();
        String date = item.getFormatPostDate("yyyy/MM/dd - HH:mm");
        long responseCount = item.getResponseCount();
        String title = item.isImage() ? "✿ " + item.getTitle() : item.getTitle();
        holder.userName.setText(userName);
        holder.title.setText(IconUtils.transFormat(holder.context, " " + title));
        String num = String.format(Locale.getDefault(), "%d則留言", responseCount);
        holder.responseCount.setText(num);
        holder.date.setText(date);
        // Own posts can't be reported: the button is made invisible and its listener removed,
        // since a reused holder may carry one from another post.
        if (uid.equals(UserProfile.get().getUid())) {
            holder.reportButton.setVisibility(View.INVISIBLE);
            holder.reportButton.setOnClickListener(null);
        } else {
            holder.reportButton.setVisibility(View.VISIBLE);
            holder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ReportHandler(holder.context, item.getUid())
                            .show();
                }
            });
        }
        setAvatar(holder, item);
        setItemClick(holder, item);
    }

    @Override
    public void onViewRecycled(ViewHolder_Forum holder) {
        super.onViewRecycled(holder);
        // Stops any pending avatar load so a recycled row doesn't later receive another post's
        // avatar; a failure while clearing is ignored.
        try {
            GlideApp.with(holder.itemView.getContext()).clear(holder.userAvatar);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty forum.
        return forumItems == null ? 0 : forumItems.size();
    }
}
