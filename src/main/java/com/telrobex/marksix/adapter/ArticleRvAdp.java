/*
 * Binds a forum thread into a RecyclerView: position 0 shows the opening post held by the
 * ForumItem, and each later position n shows response n−1. Every row uses one layout and fills in
 * name, content, avatar, date, up to two Storage images and a report button. A row whose author is
 * in BlockData is hidden instead. Rows posted by the current user get no report button, and image
 * slots become clickable into ShowImageActivity only after their image loads.
 */
package com.telrobex.marksix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrobex.marksix.GlideApp;
import com.telrobex.marksix.R;
import com.telrobex.marksix.activitys.ShowImageActivity;
import com.telrobex.marksix.dialogs.UserOption;
import com.telrobex.marksix.eventHandlers.ReportHandler;
import com.telrobex.marksix.firebaseClass.ForumItem;
import com.telrobex.marksix.fitClass.AvatarUtil;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.singletonClass.BlockData;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.viewHolder.ViewHolder_Article;

import java.util.ArrayList;

public class ArticleRvAdp extends RecyclerView.Adapter<ViewHolder_Article> {
    /**
     * Read on every bind and every count; rows index straight into its response list.
     */
    private ForumItem forumItem;

    public ArticleRvAdp(ForumItem forumItem) {
        this.forumItem = forumItem;
    }

    /**
     * A null or empty list hides the image row with GONE, so it takes no space. Otherwise the row
     * is cleared and rebuilt, because a recycled holder may still hold slots from another post.
     */
    private void setImage(@NonNull ViewHolder_Article holder, ArrayList<String> image) {
        if (image != null && image.size() > 0) {
            final Context context = holder.itemView.getContext();
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.removeAllViews();

            // Always two slots with weight 1, so they split the width. A missing second image
            // leaves an INVISIBLE slot that keeps its space, so a single image stays half width.
            for (int i = 0; i < 2; i++) {
                // The measured height is forced to the measured width, which makes each slot
                // square.
                ImageViewAutoFit imageView = new ImageViewAutoFit(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        int width = getMeasuredWidth();
                        setMeasuredDimension(width, width);
                    }
                };
                // Slots start unclickable; a click opens the viewer only once onResourceReady
                // below has run.
                imageView.setOnClickListener(null);
                LinearLayout.LayoutParams option = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                option.setMargins(2, 0, 2, 0);
                option.gravity = Gravity.CENTER;
                imageView.setLayoutParams(option);
                holder.imageLayout.addView(imageView, i);

                if (i >= image.size()) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setBackgroundColor(Color.BLACK);
                    // Names are resolved under forumImage/, and the file name is the Glide
                    // signature, as in ShowImageActivity.
                    final StorageReference imageRef = FirebaseStorage.getInstance().getReference("forumImage/").child(image.get(i));
                    final RequestOptions options = new RequestOptions()
                            .dontAnimate()
                            .dontTransform()
                            .placeholder(BackgroundEffect.getProgressDrawable(context, Color.GRAY))
                            .signature(new ObjectKey(imageRef.getName()));
                    GlideApp.with(context)
                            .load(imageRef)
                            .apply(options)
                            .addListener(new RequestListener<Drawable>() {
                                // On failure the slot stays unclickable; returning false leaves
                                // Glide to handle the failure as usual.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imageView.setOnClickListener(null);
                                    return false;
                                }

                                // Returning false lets Glide still place the drawable in the view.
                                // The click passes the full storage path, which ShowImageActivity
                                // loads again.
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    BackgroundEffect.setClickAlpha(imageView);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ShowImageActivity.showImage(context, imageRef.getPath());
                                        }
                                    });
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public ViewHolder_Article onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = View.inflate(parent.getContext(), R.layout.item_article, null);
        return new ViewHolder_Article(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder_Article holder, int position) {
        String userName, content, uid;
        long postDate, userAvatar;
        final ArrayList<String> image;
        ForumItem.ResponseArticle responseArticle = null;

        // responseArticle stays null for position 0 and is read below only when position is not 0.
        if (position == 0) {    //顯示原文章
            userName = forumItem.getUserName();
            content = forumItem.getContent();
            postDate = forumItem.getPostDate();
            uid = forumItem.getUid();
            userAvatar = forumItem.getUserAvatar();
            image = forumItem.getImage();
        } else {               //顯示回復文章:ForumItem.ResponseArticle
            // Offset by one because position 0 is the opening post.
            responseArticle = forumItem.getResponseList().get(position - 1);
            userName = responseArticle.getUserName();
            content = responseArticle.getContent();
            postDate = responseArticle.getPostDate();
            uid = responseArticle.getUid();
            userAvatar = responseArticle.getUserAvatar();
            image = responseArticle.getImage();
        }

        // Blocked authors are hidden before any view is filled, and showItem on the next line
        // undoes a hide left over from an earlier use of the holder.
        if (BlockData.get().isBlock(uid)) {
            holder.hideItem();  //隱藏此訊息
            return;
        }
        holder.showItem();
        holder.userName.setText(userName);
        holder.content.setText(IconUtils.transFormat(holder.itemView.getContext(), content + "\r"));
        AvatarUtil.setAvatar(uid, userAvatar, holder.userAvatar);
        BackgroundEffect.setClickAlpha(holder.userAvatar);
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps and taps on a row that is no longer in the adapter.
                if (NoFastClickUtils.isFastClick()
                        || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                new UserOption.Builder(holder.context, uid).addAllMenu().show();
            }
        });

        final String strDate;
        // A postDate of 0 leaves the date blank; otherwise the pattern's prefix tells a post (發表於)
        // from a reply (回覆於).
        if (postDate != 0) {
            if (position == 0) {
                strDate = forumItem.getFormatPostDate("發表於 yyyy/MM/dd - HH:mm");
            } else {
                strDate = responseArticle.getFormatPostDate("回覆於 yyyy/MM/dd - HH:mm");
            }
        } else {
            strDate = "";
        }
        holder.date.setText(strDate);
        setImage(holder, image);

        // The listener is reset in both branches because holders are reused across rows by
        // different authors.
        if (uid.equals(UserProfile.get().getUid())) {
            holder.reportButton.setVisibility(View.INVISIBLE);
            holder.reportButton.setOnClickListener(null);
        } else {
            holder.reportButton.setVisibility(View.VISIBLE);
            holder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ReportHandler(holder.context, uid).show();
                }
            });
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder_Article holder) {
        super.onViewRecycled(holder);
        try {
            // Only the avatar's Glide request is cleared here, and any exception while clearing is
            // ignored so recycling carries on.
            GlideApp.with(holder.itemView.getContext()).clear(holder.userAvatar);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // One row for the post plus one per response. A null ForumItem or a null response list
        // gives no rows at all, not even the post.
        return forumItem != null && forumItem.getResponseList() != null ? 1 + forumItem.getResponseList().size() : 0;
    }

}
