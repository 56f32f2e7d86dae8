/*
 * Loads a user's avatar into an ImageView, square or circle-cropped, with a default drawable as
 * fallback. Every public overload builds Glide RequestOptions through getRequestOptions, adds a
 * cache signature from the user id, and hands off to the private setAvatar. That method chooses
 * between the Firebase Storage image under "avatar" and the local default.
 */
package com.telrobex.marksix.fitClass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrobex.marksix.GlideApp;
import com.telrobex.marksix.R;

public class AvatarUtil {

    private static final int defaultAvatar = R.drawable.ic_marksix_user;

    public static void setAvatar(final String path, final long userId, final ImageView imageView) {
        setAvatar(path, userId, imageView, true);
    }

    public static void setAvatar(final String path, final long userId, final ImageView imageView, boolean isProgress) {
        // The ObjectKey signature puts userId into Glide's cache key, so the same path loaded for
        // two different ids is cached as two entries.
        final RequestOptions requestOptions = getRequestOptions(imageView.getContext(), isProgress).signature(new ObjectKey(userId));
        setAvatar(path, userId, imageView, requestOptions);
    }

    public static void setCircleAvatar(final String path, final long userId, final ImageView imageView){
        setCircleAvatar(path, userId, imageView, true);
    }

    public static void setCircleAvatar(final String path, final long userId, final ImageView imageView, boolean isProgress) {
        // getRequestOptions has already called dontTransform, so the circleCrop chained here is
        // what turns the crop back on.
        final RequestOptions requestOptions = getRequestOptions(imageView.getContext(), isProgress).
                circleCrop().
                signature(new ObjectKey(userId));

        setAvatar(path, userId, imageView, requestOptions);
    }

    private static void setAvatar(String path, long userId, ImageView imageView, RequestOptions requestOptions) {
        try {
            // The remote image is used only when userId is non-zero and path is non-null and
            // non-empty. For example, userId 0 with path "a.jpg" still shows the default drawable
            // through the same options.
            if (userId != 0 && path != null && !path.equals("")) {
                // Storage paths resolve as "avatar/<path>" under the bucket root, and Glide loads
                // a StorageReference through the app's generated GlideApp.
                final StorageReference reference = FirebaseStorage.getInstance().getReference().child("avatar").child(path);
                GlideApp.with(imageView.getContext()).
                        load(reference).
                        apply(requestOptions).
                        into(imageView);
            }else {
                GlideApp.with(imageView.getContext()).
                        load(defaultAvatar).
                        apply(requestOptions).
                        into(imageView);
            }
        }catch (Exception e){
            // If starting the Glide load throws, the placeholder and error options are skipped and
            // the default resource is set directly.
            imageView.setImageResource(defaultAvatar);
        }
    }

    private static RequestOptions getRequestOptions(Context context, boolean isProgress) {
        final RequestOptions requestOptions = new RequestOptions().
                dontAnimate().
                dontTransform().
                error(defaultAvatar);

        // With isProgress set, a gray spinning CircularProgressDrawable shows while loading;
        // otherwise the placeholder is a plain ColorDrawable. Either way, error() falls back to
        // the default avatar when the load fails.
        if (isProgress)
            requestOptions.placeholder(BackgroundEffect.getProgressDrawable(context, Color.GRAY));
        else
            requestOptions.placeholder(new ColorDrawable(1));

        return requestOptions;
    }
}
