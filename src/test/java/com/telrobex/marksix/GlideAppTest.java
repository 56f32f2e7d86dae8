/*
 * Robolectric tests for image display. One loads a PNG uploaded to Firebase Storage through
 * GlideApp, which goes through the StorageReference loader MarkSixGlideModule registers. Another
 * checks that TouchImageView fits each new drawable afresh. A third runs ShowImageActivity on a
 * stored path. store uploads a small all-red PNG, assertRed polls until a view holds a decoded
 * bitmap, and shown reports where the image matrix draws a drawable.
 */
package com.telrobex.marksix;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.telrobex.marksix.activitys.ShowImageActivity;
import com.telrobex.marksix.fitClass.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives real bitmap pixels and PNG encoding, which store and assertRed depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void glideAppLoadsAStoredImage() throws Exception {
        store("tests1/glide.png");
        ImageView view = new ImageView(app);
        // A view that already has a size lets Glide size the request from it instead of waiting
        // for a layout pass.
        view.layout(0, 0, 40, 20);
        GlideRequests requests = GlideApp.with(app);
        requests.load(FirebaseStorage.getInstance().getReference("tests1/glide.png")).into(view);
        assertRed(view);
    }

    @Test
    public void touchImageViewRefitsOnANewDrawable() {
        TouchImageView view = new TouchImageView(app);
        view.layout(0, 0, 200, 100);
        // Fitting 100x100 into 200x100 with CENTER scales by min(2, 1) = 1 and centres
        // horizontally, so the image spans x 50 to 150.
        view.setImageDrawable(sized(100, 100));
        assertEquals(new RectF(50, 0, 150, 100), shown(view));
        // Fitting 50x25 scales by min(4, 4) = 4 to fill 200x100, which only holds if fit replaced
        // the earlier matrix instead of building on it.
        view.setImageDrawable(sized(50, 25));
        assertEquals(new RectF(0, 0, 200, 100), shown(view));
    }

    @Test
    public void showImageShowsAStoredPath() throws Exception {
        store("tests1/show.png");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShowImageActivity.showImage(caller, "tests1/show.png");
        // Over one 50 ms step, run builds the activity that showImage started and returns it.
        Activity activity = Launcher.run(caller, 50);
        TouchImageView view = (TouchImageView) ((ViewGroup) activity.findViewById(R.id.empty_linearLayout)).getChildAt(0);
        assertRed(view);
        // The fitted 4x2 image must span the view's full width, allowing 0.5 px for float
        // rounding.
        assertEquals(view.getWidth(), shown(view).width(), 0.5f);
    }

    private static void store(String path) {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The upload task is not awaited; assertRed's polling gives the upload and the later
        // download time to finish.
        FirebaseStorage.getInstance().getReference(path).putBytes(png.toByteArray());
    }

    private static void assertRed(ImageView view) throws InterruptedException {
        // Polls for up to 5000 ms in 50 ms steps. The real sleep lets background threads progress,
        // and idleFor runs the paused main looper so Glide's main-thread callback can set the
        // drawable.
        for (int t = 0; t < 5000 && !(view.getDrawable() instanceof BitmapDrawable); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Before Glide finishes, the view may hold a placeholder or nothing, so the failure
        // message names whatever drawable it had.
        assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof BitmapDrawable);
        // One pixel is enough, since store fills the whole bitmap with red.
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
    }

    private static Drawable sized(int width, int height) {
        // A GradientDrawable given setSize reports that size as its intrinsic width and height, so
        // it stands for an image of any size without a bitmap.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        return drawable;
    }

    private static RectF shown(ImageView view) {
        // Maps the drawable's intrinsic rectangle through the image matrix, giving its drawn
        // position in view coordinates.
        RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }
}
