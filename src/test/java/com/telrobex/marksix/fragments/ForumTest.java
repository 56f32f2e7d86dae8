/*
 * Walks through posting a forum article with a picture and replying to it, as a user whose phone
 * has been verified. The picture comes back from the chooser as an activity result. Its preview in
 * the 發佈文章 dialog must ask for removal on a long press and open a viewer on a tap. After posting,
 * the article is opened from the list, its image is checked, a reply is posted and the reply count
 * is read back.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

    @Test
    public void postArticleWithAnImageAndReplyToIt() throws Exception {
        Activity main = UserProfileTest.profile(TestApp.mainScreen("token-forum", "寫手"));
        UserProfileTest.verifyPhone(main, "61230002");
        Activity post = write(main, "今期心水", "大家參考一下");
        Launcher.click(post, "上傳圖片");
        Intent chooser = shadowOf(post).getNextStartedActivity();
        // The chooser is answered with an image URI as if the user picked it.
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(UserProfileTest.image(post)));
        Launcher.run(post, 600);
        // A long press asks to remove the picture and opens nothing else; the user keeps it.
        longPress(preview(TestApp.dialog("發佈文章").getWindow().getDecorView()));
        assertTrue(TestApp.dialog("刪除圖片").isShowing());
        // No activity was started, so the long press did not also count as a tap.
        assertNull(shadowOf(post).getNextStartedActivity());
        Launcher.click(post, "取消");
        // A plain click on the same preview opens the image viewer.
        preview(TestApp.dialog("發佈文章").getWindow().getDecorView()).performClick();
        Activity viewer = Launcher.run(post, 600);
        // The viewer shows the picture as the first child of empty_linearLayout.
        assertTrue(UserProfileTest.showsImage((ImageView) ((ViewGroup) viewer.findViewById(R.id.empty_linearLayout)).getChildAt(0)));
        UserProfileTest.close(viewer);
        tap(post, "確定");
        assertTrue(Launcher.texts(post).toString(), Launcher.texts(post).contains("發佈文章成功"));
        UserProfileTest.close(post);

        // The leading space and the ✿ are part of the title as the list shows it.
        tap(main, " ✿ 今期心水");
        ViewGroup images = main.findViewById(R.id.item_article_imageLayout);
        assertTrue(UserProfileTest.showsImage((ImageView) images.getChildAt(0)));
        Activity reply = tap(main, "回覆文章");
        UserProfileTest.type(reply, "請輸入文章內容", "多謝分享");
        assertTrue(Launcher.texts(tap(reply, "確定")).contains("回覆文章成功"));
        UserProfileTest.close(reply);
        // The list is found by climbing from the image layout, then scrolled to position 1 to show
        // the reply.
        View list = images;
        while (!(list instanceof RecyclerView))
            list = (View) list.getParent();
        ((RecyclerView) list).scrollToPosition(1);
        // The reply text is shown with a trailing \r, so the match includes it.
        assertTrue(Launcher.texts(Launcher.run(main, 300)).toString(), Launcher.texts(main).contains("多謝分享\r"));
        // Back on the list, the article must show 1則留言.
        assertTrue(Launcher.texts(tap(main, "返回")).contains("1則留言"));
    }

    /** From the main screen, opens the forum's post editor and types the article in. */
    public static Activity write(Activity main, String title, String content) throws Exception {
        // The value of tap is the screen in front, so post is the editor opened by 發表文章.
        Activity post = tap(tap(main, "討論園地"), "發表文章");
        UserProfileTest.type(post, "請輸入文章標題", title);
        UserProfileTest.type(post, "請輸入文章內容", content);
        return post;
    }

    /** Holds a finger on view past the long-press time, then lifts it. */
    private static void longPress(View view) {
        // Down and up share the down time as one gesture, and the looper idles 200 ms past the
        // system long-press timeout so the long press fires before the lift.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // The last idle runs whatever the release posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor's preview of the picked picture. */
    private static ImageView preview(View view) {
        // Depth-first search for the first ImageView that showsImage accepts, so empty image views
        // are passed over; null when there is none.
        if (view instanceof ImageView && UserProfileTest.showsImage((ImageView) view))
            return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (preview(((ViewGroup) view).getChildAt(i)) != null)
                return preview(((ViewGroup) view).getChildAt(i));
        return null;
    }
}
