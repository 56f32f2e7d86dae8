/*
 * Shows one image full screen in a zoomable TouchImageView on a black background. The image comes
 * from the intent's data URI when there is one. Otherwise it comes from a Firebase Storage path in
 * the FIREBASE_STORAGE_PATH extra, loaded through Glide. With neither, the activity finishes at
 * once, and showImage is the entry point for the storage-path case.
 */
package com.telrobex.marksix.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrobex.marksix.GlideApp;
import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.TouchImageView;

public class ShowImageActivity extends AppCompatActivity {
    public static final String NAME_FIREBASE_STORAGE_PATH = "FIREBASE_STORAGE_PATH";
    private TouchImageView imageView;
    private LinearLayout rootLayout;
    private final int BACKGROUND_COLOR = Color.BLACK;


    /**
     * Packs the storage path under the extra key that onCreate reads back.
     */
    public static void showImage(final Context context, final String storagePath) {
        final Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra(NAME_FIREBASE_STORAGE_PATH, storagePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_linearlayout);
        initRootLayout();
        initImageView();
        addView(imageView);

        // The data URI wins over the storage path when both are set.
        if (getIntent().getData() != null) {
            imageView.setImageURI(getIntent().getData());
        } else if (getIntent().getStringExtra(NAME_FIREBASE_STORAGE_PATH) != null) {
            final StorageReference imageRef = FirebaseStorage.getInstance().getReference(getIntent().getStringExtra(NAME_FIREBASE_STORAGE_PATH));
            // The file name is used as Glide's signature, so two paths ending in the same file
            // name share a cache entry. dontTransform skips Glide's fitting transformations, and
            // the white progress drawable shows while loading.
            final RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .dontTransform()
                    .placeholder(BackgroundEffect.getProgressDrawable(this, Color.WHITE))
                    .signature(new ObjectKey(imageRef.getName()));
            GlideApp.with(this).load(imageRef).apply(options).into(imageView);
        } else {
            finish();
        }
    }

    private void initRootLayout() {
        rootLayout = findViewById(R.id.empty_linearLayout);
        // The root sits in the window's content frame, so it gets FrameLayout params that fill
        // that frame.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(BACKGROUND_COLOR);
    }

    private void initImageView() {
        // Built in code rather than inflated, then sized to fill the root and centered.
        imageView = new TouchImageView(this);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
    }

    private void addView(final View view) {
        rootLayout.addView(view);
    }
}
