/*
 * Plays sounds through PlayVoice and SoundPoolPlayer under Robolectric's ShadowMediaPlayer. setUp
 * gives every data source a 200 ms duration and clears the static shared player PlayVoice.mp, so
 * each test starts without a leftover player. The first test plays a raw resource, then a file,
 * then a sound-pool effect. The second lets a file play to its end and checks the cleanup and the
 * audio mode.
 */
package com.elbefen.mynciclib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.elbefen.mynciclib.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoundTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(200, 0) gives each source a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // mp is static, so clearing it keeps one test's player out of the next.
        PlayVoice.mp = null;
    }

    @Test
    public void playsResourceThenFileAndSoundPoolEffect() throws Exception {
        PlayVoice.playVoice_Res(app, R.raw.kickout);
        MediaPlayer first = PlayVoice.mp;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());

        File file = new File(app.getCacheDir(), "voice.wav");
        // The bytes are not decoded as audio; the shadow takes the duration from the provider set
        // in setUp.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        PlayVoice.playVoice_Path(app, file.getPath());
        // one shared player: the new sound stops and releases the one playing
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNotSame(first, PlayVoice.mp);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayVoice.mp).getState());

        SoundPoolPlayer player = new SoundPoolPlayer(app);
        player.play_paopao_wait();
        // The effect is checked on the player's pool field by resource id.
        assertTrue(shadowOf(player.pool).wasResourcePlayed(R.raw.radar));
    }

    /** When a file ends the player is released and the audio mode goes back to normal. */
    @Test
    public void finishedFileReleasesPlayerAndRestoresAudioMode() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Communication mode is set first, so that a later return to normal can be seen.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        File file = new File(app.getCacheDir(), "voice.wav");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        PlayVoice.playVoice_Path(app, file.getPath());
        MediaPlayer player = PlayVoice.mp;
        // 500 ms is past the 200 ms duration, so completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(PlayVoice.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
