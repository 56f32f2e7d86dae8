/*
 * Lists predictors from GodPredictData, showing each one's name, two info lines and an image
 * fetched from Firebase Storage through Glide. Tapping a row opens a GodPredictFragment for that
 * predictor via FragmentFactory. setGodsData swaps the list without notifying, so the caller must
 * trigger the redraw.
 */
package com.telrobex.marksix.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrobex.marksix.GlideApp;
import com.telrobex.marksix.R;
import com.telrobex.marksix.fragments.GodPredictFragment;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.GodPredictData;
import com.telrobex.marksix.viewHolder.ViewHolder_GodList;

import java.util.List;

public class GodListRvAdp extends RecyclerView.Adapter<ViewHolder_GodList> {

    private List<GodPredictData.God> gods;

    public GodListRvAdp(List<GodPredictData.God> data) {
        this.gods = data;
    }

    public void setGodsData(List<GodPredictData.God> data) {
        this.gods = data;
    }

    private void setGodImage(ViewHolder_GodList holder, String imagePath) {
        // No path means no image: a transparent drawable replaces whatever a reused holder showed.
        if (imagePath == null || imagePath.equals("")) {
            holder.godImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            return;
        }
        StorageReference reference = FirebaseStorage.getInstance().getReference(imagePath);
        // The storage file name joins Glide's cache key, so a new file name gets its own cache
        // entry while the same name reuses the cached image.
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .dontTransform()
                .signature(new ObjectKey(reference.getName()));
        GlideApp.with(holder.context)
                .load(reference)
                .apply(options)
                .into(holder.godImage);
    }

    @Override
    public ViewHolder_GodList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_GodList(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder_GodList holder, int position) {
        // The click listener below captures this God, so it opens the predictor bound here.
        GodPredictData.God god = gods.get(position);
        holder.godName.setText(god.getName());
        holder.info_0.setText(god.getInfo_0());
        holder.info_1.setText(god.getInfo_1());
        setGodImage(holder, god.getImagePath());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag reads "<godKey>_GodPredictFragment", for example
                // "g7_GodPredictFragment", one per predictor.
                String tag = String.format("%s_%s", god.getGodKey(), "GodPredictFragment");
                FragmentFactory.get()
                        .add(R.id.mainActivity_frameLayout, GodPredictFragment.newInstance(god.getGodKey()), tag);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return gods == null ? 0 : gods.size();
    }

}
