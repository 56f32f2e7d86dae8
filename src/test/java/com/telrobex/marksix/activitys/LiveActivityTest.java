package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live draw video (the chat beside it: ChatRoomTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveActivityTest {

    @Test
    public void playsTheFirstChannelAndSwitchesToTheNext() throws Exception {
        Activity live = tap(TestApp.mainScreen("token-live", "看直播"), "開獎直播");
        assertTrue((live.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        Player player = ((StyledPlayerView) live.findViewById(R.id.liveActivity_playerView)).getPlayer();
        assertEquals("stubs/live/channel1.wav", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(1000, player.getDuration());
        assertTrue(Launcher.texts(Launcher.run(live, 600)).contains("頻道01"));
        assertTrue(Launcher.texts(tap(live, "切換頻道")).contains("頻道02"));
        player = ((StyledPlayerView) live.findViewById(R.id.liveActivity_playerView)).getPlayer();
        assertEquals("stubs/live/channel2.wav", player.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
