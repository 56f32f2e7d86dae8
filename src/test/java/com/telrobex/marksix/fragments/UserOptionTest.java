/*
 * One user verifies a phone, posts an article, and has its screens closed. A second user then
 * opens the forum and taps the avatar on that article's row to reach the writer's options, and
 * follows and blocks the writer. The article must then be gone from the forum list, and the writer
 * must be in both the follow list and the block list.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserOptionTest {

    @Test
    public void followAndBlockTheWriterOfAnArticle() throws Exception {
        Activity writer = UserProfileTest.profile(TestApp.mainScreen("token-blocked", "被封者"));
        UserProfileTest.verifyPhone(writer, "61230009");
        Activity post = ForumTest.write(writer, "惹人厭", "天天洗版");
        // The message to the assertion is the text after the first confirm tap, so a failure shows
        // what the screen held at that point.
        assertTrue(Launcher.texts(tap(post, "確定")).toString(), Launcher.texts(post).contains("發佈文章成功"));
        UserProfileTest.close(post);
        // Finishes both of the writer's screens and dismisses their dialogs before the second
        // user's main screen is opened.
        UserProfileTest.close(writer);

        Activity main = tap(TestApp.mainScreen("token-blocker", "封人者"), "討論園地");
        // The list is taken as the parent of the first forum row found. Titles are compared with
        // the leading space the row shows.
        ViewGroup list = (ViewGroup) main.findViewById(R.id.item_forum_rootLayout).getParent();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.item_forum_title)).getText().toString().equals(" 惹人厭"))
                list.getChildAt(i).findViewById(R.id.item_forum_avatar).performClick();
        tap(tap(Launcher.run(main, 600), "追蹤用戶"), "封鎖");
        // Dismisses the dialog left showing after blocking before the forum list's texts are read.
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(Launcher.texts(main).toString(), Launcher.texts(main).contains(" 惹人厭"));
        assertTrue(Launcher.texts(tap(tap(main, "民間傳說"), "追蹤清單")).contains("被封者"));
        assertTrue(Launcher.texts(tap(tap(main, "個人檔案"), "封鎖清單")).contains("被封者"));
    }
}
