/*
 * Tests the user profile through the UI: free silver, the welcome mail, the auto-fit text view,
 * phone verification by SMS and avatar upload. It also holds helpers the other test classes reuse.
 * tap is the basic step: click a shown text through Launcher, then let the app run for 600 ms.
 * profile, openMail, sendSms and verifyPhone chain taps from the main screen. texts, type and
 * close read dialogs, fill fields and finish activities, and image and showsImage make and check a
 * solid-colour test picture.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.activitys.AvatarUploadActivity;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.viewHolder.ViewHolder_UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileTest {

    @Test
    public void claimFreeMoneyOnceAnHour() throws Exception {
        Activity main = profile(TestApp.mainScreen("token-free", "領錢"));
        tap(tap(main, "免費銀兩"), "＿獲得");
        // The claim must show a silver balance of 50, and claiming again at once must be refused
        // with the wait message.
        assertTrue(Launcher.texts(main).toString(), Launcher.texts(main).contains("＿銀兩:50"));
        assertTrue(Launcher.texts(tap(main, "免費銀兩")).contains("請稍候再試"));
    }

    @Test
    public void openingTheWelcomeMailGivesItsGifts() throws Exception {
        Activity activity = tap(profile(TestApp.mainScreen("token-mail", "收信")), "郵件");
        // The mail page's view made anew, as when the page comes back from under another one:
        // the welcome mail still shows once.
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment mail = manager.findFragmentByTag("MailFragment");
        manager.beginTransaction().detach(mail).commitNow();
        manager.beginTransaction().attach(mail).commitNow();
        // After the view is made again the mail list must still hold exactly one item.
        assertEquals(1, TestApp.pageList(Launcher.run(activity, 600)).getAdapter().getItemCount());

        activity = tap(tap(activity, "歡迎加入 ＿"), "＿領取");
        List<String> texts = Launcher.texts(activity);
        assertTrue(texts.toString(), texts.contains("＿銀兩:100") && texts.contains("＿指路券:30"));
        // Once its gifts are taken the welcome mail is gone from the list.
        assertFalse(texts.contains("歡迎加入 ＿"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void autoFitTextKeepsItsSizeAndTakesLineBreaks() throws Exception {
        Activity main = profile(TestApp.mainScreen("token-fit", "適字"));
        RecyclerView rows = main.findViewById(R.id.fragment_userProfile_userDataRv);
        TextViewAutoFit value = ((ViewHolder_UserData) rows.findViewHolderForAdapterPosition(0)).value;
        // Text made only of line breaks is measured at the row's exact width with an unbounded
        // height. The test passes if this measure call returns without throwing.
        value.setText("\n\n");
        value.measure(View.MeasureSpec.makeMeasureSpec(value.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        TextViewAutoFit text = new TextViewAutoFit(main);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        float size = text.getTextSize();
        text.setText("8");
        // A new view set to 20 sp must keep that size, within 0.01 px, after a single short
        // character is set.
        assertEquals(size, text.getTextSize(), 0.01f);
    }

    @Test
    public void verifyPhoneNumberWithTheSmsCode() throws Exception {
        Activity activity = verifyPhone(profile(TestApp.mainScreen("token-phone", "驗證")), "61230001");
        // The verified number shows as +852, its first three digits, three asterisks and its last
        // three digits. For example, 61230001 gives +852612***001.
        assertTrue(Launcher.texts(activity).toString(), Launcher.texts(activity).contains("+852612***001"));
    }

    /** A number the service refuses closes the progress; one it verifies at once is linked without the code. */
    @Test
    public void refusedAndInstantlyVerifiedNumbers() throws Exception {
        Activity activity = sendSms(profile(TestApp.mainScreen("token-instant", "即驗")), "+852 123");
        // After the number is refused, no ProgressDialog may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        PhoneAuthProvider.setInstantVerification(true);
        try {
            activity = sendSms(activity, "61230011");
        } finally {
            // Reset in finally so the static flag cannot carry into later tests, even if sending
            // throws.
            PhoneAuthProvider.setInstantVerification(false);
        }
        // With instant verification the number is linked without typing a code.
        assertTrue(Launcher.texts(activity).toString(), Launcher.texts(activity).contains("+852612***011"));
    }

    @Test
    public void uploadAvatarPaysTheFirstTimeReward() throws Exception {
        Activity main = tap(TestApp.mainScreen("token-avatar", "頭貼"), "個人檔案");
        Launcher.click(main, "＿上傳頭貼");
        // The upload screen is built from the intent the profile started.
        Activity upload = Robolectric.buildActivity(AvatarUploadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent chooser = shadowOf(upload).getNextStartedActivity();
        // Answers the chooser that the upload screen started with RESULT_OK and the URI of the
        // test picture.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image(upload)));
        tap(Launcher.run(upload, 600), "確定上傳");
        assertTrue(Launcher.texts(upload).toString(), Launcher.texts(upload).contains("大頭貼照已上傳"));
        // The first upload pays 100 silver, and the profile's avatar view must then hold the
        // uploaded colour.
        assertTrue(Launcher.texts(main).contains("＿銀兩:100"));
        assertTrue(showsImage(main.findViewById(R.id.fragment_userProfile_userAvatar)));
    }

    /** Taps the shown text and lets the app answer. */
    public static Activity tap(Activity activity, String text) throws Exception {
        Launcher.click(activity, text);
        // Each tap lets the main looper run for 600 ms so that dialogs and follow-up screens
        // appear before the next step.
        return Launcher.run(activity, 600);
    }

    /** Opens the user profile from the main screen and closes the no-avatar hint. */
    public static Activity profile(Activity activity) throws Exception {
        return tap(tap(activity, "個人檔案"), "稍後再說");
    }

    /** From the user profile, opens the first mail and takes its gifts. */
    public static Activity openMail(Activity activity) throws Exception {
        return tap(tap(tap(activity, "郵件"), "歡迎加入 ＿"), "＿領取");
    }

    /** From the user profile, verifies the Hong Kong phone number with the code the SMS brings. */
    public static Activity verifyPhone(Activity activity, String number) throws Exception {
        activity = sendSms(activity, number);
        // The pattern must match the whole log message. The loop keeps the last match, so after
        // several sends the newest code wins. If nothing matches, code stays null, and the field
        // is set to null, which a TextView shows as empty.
        Matcher sms = Pattern.compile("To \\+852" + number + ": your verification code is (\\d+)").matcher("");
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMS"))
            if (sms.reset(item.msg).matches())
                code = sms.group(1);
        TestApp.dialog("請輸入驗證碼").getEditText().setText(code);
        return tap(activity, "確定");
    }

    /** From the user profile, starts the phone verification of number and has the SMS sent. */
    private static Activity sendSms(Activity activity, String number) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.fragment_userProfile_userDataRv)).scrollToPosition(4);
        // The 100 ms run lets the list bind the row scrolled to before 未認證 is looked up.
        activity = tap(Launcher.run(activity, 100), "未認證");
        TestApp.dialog("＿ 電話驗證").getEditText().setText(number);
        return tap(tap(activity, "確認"), "發送簡訊");
    }

    /** The texts the shown dialog titled title shows. */
    public static List<String> texts(String title) {
        List<String> texts = new ArrayList<>();
        // Gathers the texts of every view under the dialog window's decor view.
        Launcher.collect(TestApp.dialog(title).getWindow().getDecorView(), texts);
        return texts;
    }

    /** Ends activity as Android does when it is done with it: finished, its dialogs gone. */
    public static void close(Activity activity) {
        activity.finish();
        // Only dialogs created on this activity are dismissed, so dialogs of other open activities
        // stay up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps the dialog's context layer by layer. The check against activity is needed
            // because an Activity is itself a ContextWrapper, and without it the loop would step
            // past the activity to its base context.
            while (context instanceof ContextWrapper && context != activity)
                context = ((ContextWrapper) context).getBaseContext();
            if (context == activity)
                dialog.dismiss();
        }
    }

    /** Types text into the shown field whose hint is hint. */
    public static void type(Activity activity, String hint, String text) {
        // Showing dialogs are searched before the activity's own window. The first field with that
        // hint gets the text; if none is found, an AssertionError is thrown.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && type(dialog.getWindow().getDecorView(), hint, text))
                return;
        if (!type(activity.getWindow().getDecorView(), hint, text))
            throw new AssertionError("no field " + hint);
    }

    private static boolean type(View view, String hint, String text) {
        // String.valueOf turns a missing hint into "null", so a field without a hint only matches
        // the hint "null".
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            ((EditText) view).setText(text);
            return true;
        }
        // Searches depth-first in child order and stops at the first field that matches.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (type(((ViewGroup) view).getChildAt(i), hint, text))
                    return true;
        return false;
    }

    /** Whether view shows the picture image() gives (after JPEG compression). */
    public static boolean showsImage(ImageView view) {
        // Any drawable other than a BitmapDrawable counts as not showing the picture.
        if (!(view.getDrawable() instanceof BitmapDrawable))
            return false;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Only the centre pixel is checked. Each channel may be up to 19 away from 200, 40, 160,
        // which allows for the colour shifts JPEG compression brings.
        return Math.abs(Color.red(pixel) - 200) < 20 && Math.abs(Color.green(pixel) - 40) < 20 && Math.abs(Color.blue(pixel) - 160) < 20;
    }

    /** A picture in a file, as the image chooser hands it back. */
    public static Uri image(Activity activity) throws Exception {
        // A 64 by 64 picture of one solid colour, written as PNG to a temporary file in the cache
        // folder. It is returned as a file URI, the form an image chooser gives back.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 160));
        File file = File.createTempFile("image", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
