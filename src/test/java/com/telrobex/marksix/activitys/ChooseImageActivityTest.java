/*
 * Drives the avatar flow with Robolectric handing each result back by hand, because it does not
 * run started activities itself. open builds the activity a caller started for a result, allow
 * grants a requested permission, and back delivers a finished activity's result to its caller. The
 * chain is AvatarUploadActivity to ChooseImageActivity, which asks PermissionsActivity for access,
 * then the gallery pick, then UCropActivity, and finally back to the avatar screen.
 */
package com.telrobex.marksix.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.telrobex.marksix.Launcher;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseImageActivityTest {

    @Test
    public void avatarPickedFromTheGalleryComesBackCroppedSquare() throws Exception {
        Activity avatar = Robolectric.buildActivity(AvatarUploadActivity.class).setup().get();
        // AvatarUploadActivity must have started the chooser for a result during setup.
        ChooseImageActivity chooser = open(avatar, ChooseImageActivity.class);
        // The chooser starts PermissionsActivity for a result before it opens the gallery.
        PermissionsActivity permissions = open(chooser, PermissionsActivity.class);
        // The user allows reading the pictures, then writing them.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, allow(permissions));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, allow(permissions));
        // PermissionsActivity must have finished after both grants; its result goes to the
        // chooser.
        back(chooser, permissions);
        // The gallery hands back an 80x40 picture.
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(chooser.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick with a file URI in the app's cache directory, as a gallery would
        // return.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The chooser then starts UCropActivity on the picture. It must already be finishing after
        // setup, and its result goes back to the chooser.
        back(chooser, open(chooser, UCropActivity.class));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(shadowOf(chooser).getResultIntent().getData().getPath()));
        // A square crop of the shorter side turns 80x40 into 40x40.
        assertEquals(40, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        back(avatar, chooser);
        // After 300 ms, the avatar screen must show the text asking to confirm the avatar.
        assertTrue(Launcher.texts(Launcher.run(avatar, 300)).contains("確認大頭貼照"));
    }

    /** Allows the permission the activity asked for last, as the user does in the system dialog; returns it. */
    private static String allow(Activity activity) {
        // This is the latest requestPermissions call. Granting on the application shadow makes
        // later permission checks pass.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Calls the callback directly with a one-element result array, so it fits requests for a
        // single permission, the one it returns.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return request.requestedPermissions[0];
    }

    /** Runs the activity caller started for a result. */
    private static <T extends Activity> T open(Activity caller, Class<T> type) {
        // getNextStartedActivityForResult removes the intent it returns. Building with that intent
        // gives the new activity its extras.
        ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(caller).getNextStartedActivityForResult().intent);
        // Setting the caller before setup lets getCallingActivity return it during onCreate.
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        return controller.setup().get();
    }

    /** Hands the finished activity's result to its caller. */
    private static void back(Activity caller, Activity done) {
        // done must already have called finish. receiveResult matches done's intent against the
        // caller's started-for-result requests to deliver the result code and data to
        // onActivityResult.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
