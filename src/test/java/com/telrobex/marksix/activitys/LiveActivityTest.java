/*
 * Drives LiveActivity's video through the real ExoPlayer, fed from the channel list at
 * markSixLive/channel. One test plays channel 1, switches to channel 2 and checks that recreating
 * the screen releases the old player. Two more hold the screen in an ActivityController so that it
 * can be stopped and restarted after more than twenty seconds, once with channels and once with
 * none listed. open starts the screen from the main screen's 開獎直播 tap, so the controller owns its
 * lifecycle.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live draw video (the chat beside it: ChatRoomTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveActivityTest {

    @Test
    public void playsTheFirstChannelAndSwitchesToTheNext() throws Exception {
        Activity live = tap(TestApp.mainScreen("token-live", "看直播"), "開獎直播");
        // The screen must hide the navigation bar, which shows as this flag on the decor view.
        assertTrue((live.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        Player player = ((StyledPlayerView) live.findViewById(R.id.liveActivity_playerView)).getPlayer();
        assertEquals("stubs/live/channel1.wav", player.getCurrentMediaItem().localConfiguration.uri.toString());
        // A duration of 1000 ms shows the player has loaded the stub file.
        assertEquals(1000, player.getDuration());
        assertTrue(Launcher.texts(Launcher.run(live, 600)).contains("頻道01"));
        assertTrue(Launcher.texts(tap(live, "切換頻道")).contains("頻道02"));
        // The player is read again after the switch, and this reference is kept for the check
        // after recreate().
        player = ((StyledPlayerView) live.findViewById(R.id.liveActivity_playerView)).getPlayer();
        assertEquals("stubs/live/channel2.wav", player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The phone turns: the old screen's player is released.
        live.recreate();
        Launcher.run(live, 300);
        // STATE_IDLE on the kept reference shows the old player was released, not left running
        // behind the new screen.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void comingBackAfterTwentySecondsKeepsTheChannel() throws Exception {
        ActivityController<LiveActivity> live = open(TestApp.mainScreen("token-away", "離開一下"));
        assertTrue(Launcher.texts(Launcher.run(live.get(), 600)).contains("頻道01"));
        // 21 s of being stopped passes the twenty seconds in the test's name, and 3 s after
        // resuming the same channel, 頻道01, must show.
        Launcher.run(live.pause().stop().get(), 21000);
        assertTrue(Launcher.texts(Launcher.run(live.restart().start().resume().get(), 3000)).contains("頻道01"));
    }

    @Test
    public void comingBackBeforeAnyChannelIsListed() throws Exception {
        Activity main = TestApp.mainScreen("token-nochannel", "等頻道");
        // Removing the list leaves no channel while the screen is away and back, and the finally
        // block writes both stub URIs back for later tests.
        DatabaseReference channels = FirebaseDatabase.getInstance().getReference("markSixLive/channel");
        channels.removeValue();
        try {
            ActivityController<LiveActivity> live = open(main);
            Launcher.run(live.pause().stop().get(), 20000);
            // With no channel listed, the returning screen must still show its 切換頻道 control.
            assertTrue(Launcher.texts(Launcher.run(live.restart().start().resume().get(), 3000)).contains("切換頻道"));
        } finally {
            channels.setValue(Arrays.asList("stubs/live/channel1.wav", "stubs/live/channel2.wav"));
        }
    }

    /** Opens the live screen from the main screen, held so that the user can leave it and come back. */
    private static ActivityController<LiveActivity> open(Activity main) {
        Launcher.click(main, "開獎直播");
        // setup() runs create, start and resume on the Intent the click started, so the caller
        // gets a resumed screen and then drives its lifecycle by hand.
        return Robolectric.buildActivity(LiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }
}
