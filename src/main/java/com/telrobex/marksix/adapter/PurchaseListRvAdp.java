/*
 * Lists purchasable products, each showing an image from Firebase Storage, its content text and a
 * TWD price. Tapping a product opens InAppBillingActivity with that product's purchase id.
 * setImage loads the picture through GlideApp, and onBindViewHolder reads items by the holder's
 * adapter position.
 */
package com.telrobex.marksix.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrobex.marksix.GlideApp;
import com.telrobex.marksix.R;
import com.telrobex.marksix.activitys.InAppBillingActivity;
import com.telrobex.marksix.firebaseClass.ProductItem;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.viewHolder.ViewHolder_PurchaseList;

import java.util.List;

public class PurchaseListRvAdp extends RecyclerView.Adapter<ViewHolder_PurchaseList> {
    private List<ProductItem> productItems;

    public PurchaseListRvAdp(final List<ProductItem> productItems){
        this.productItems = productItems;
    }

    private void setImage(ViewHolder_PurchaseList holder, String url){
        // A null or empty path sets a transparent image, so a recycled holder does not keep the
        // previous product's picture.
        if(url == null || url.equals("")){
            holder.typeImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            return ;
        }
        StorageReference ref = FirebaseStorage.getInstance().getReference(url);
        // The signature ties Glide's cache key to the storage reference's file name, and the
        // transparent placeholder shows while the image loads.
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .dontTransform()
                .placeholder(new ColorDrawable(Color.TRANSPARENT))
                .signature(new ObjectKey(ref.getName()));

        GlideApp.with(holder.context)
                .load(ref)
                .apply(options)
                .into(holder.typeImage);
    }

    @NonNull
    @Override
    public ViewHolder_PurchaseList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_PurchaseList(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder_PurchaseList holder, int position) {
        // Items are looked up by getAbsoluteAdapterPosition rather than by the position argument.
        ProductItem productItem = productItems.get(holder.getAbsoluteAdapterPosition());
        setImage(holder, productItem.getImagePath());
        holder.content.setText(productItems.get(holder.getAbsoluteAdapterPosition()).getContent());
        // For example, a price of 90 is shown as TWD.90.
        String price = "TWD." + productItem.getPrice();
        holder.price.setText(price);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an explicit interval of 1000L to the repeat-tap check instead of using
                // the default.
                if(NoFastClickUtils.isFastClick(1000L)){
                    return ;
                }
                // The product is read again at click time, so the purchase id matches the holder's
                // current position.
                InAppBillingActivity.start(holder.context, productItems.get(holder.getAbsoluteAdapterPosition()).getPurchaseId());
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder_PurchaseList holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return productItems == null ? 0 : productItems.size();
    }
}
