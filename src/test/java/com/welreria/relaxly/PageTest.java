/*
 * Runs every test once for each pager page, and before each test opens the app fresh and takes
 * that page's fragment and its players. One test drives the play button through a ten-minute
 * countdown with a pause, a resume, the end and a restart. Another checks that recreating the
 * activity mid-session stops the countdown and releases each player. A third moves the seek bar
 * and checks every player's volume and the scale of the three images.
 */
package com.welreria.relaxly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The timed session and the mix, on each of the four pages. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PageTest {

    private static final float DELTA = 1e-6f;

    /**
     * Per page: its position, then the volumes of its players (in the order LoadSounds opens
     * them) with the seek bar at 20, at 70 and at 100.
     */
    @Parameters(name = "page {0}")
    public static List<Object[]> pages() {
        // The rows are in pager order. On the two-player pages, 20 puts the second player at 20/50
        // = 0.4 with the first full, 70 puts the first at 1 - 20/50 = 0.6 with the second full,
        // and 100 silences the first.
        return Arrays.asList(new Object[][] {
                {0, new float[][] {{3, 20 / 80f, 0}, {3, 0.625f - 20 / 80f, 20 / 70f}, {3, 0.625f - 20 / 80f, 50 / 70f}}},
                {1, new float[][] {{1, 20 / 50f}, {1 - 20 / 50f, 1}, {0, 1}}},
                {2, new float[][] {{1, 20 / 50f}, {1 - 20 / 50f, 1}, {0, 1}}},
                {3, new float[][] {{3, 20 / 200f, 0}, {3, 0.25f - 20 / 200f, 20 / 200f}, {3, 0.25f - 20 / 200f, 50 / 200f}}},
        });
    }

    private final int position;
    private final float[][] volumes;
    private Fragment page;
    private MediaPlayer[] players;

    public PageTest(int position, float[][] volumes) {
        this.position = position;
        this.volumes = volumes;
    }

    @Before
    public void openPage() {
        // Each test builds a new activity, so no running session or seek position carries from one
        // test into the next.
        page = StartTest.page(RelaxlyLauncher.start(), position);
        players = players(page);
    }

    @Test
    public void sessionCountsDownPausesResumesAndEnds() {
        ImageView button = view(R.id.playButton);
        TextView time = view(R.id.textView);
        ProgressBar bar = view(R.id.progressBar);

        // The countdown starts at 10:00, so after 55 seconds it reads 9:05; the bar then reads 56,
        // and it reads 1 just after a restart, one more than the seconds gone.
        button.performClick();
        assertSession(true, R.drawable.stop);
        ShadowLooper.idleMainLooper(55, TimeUnit.SECONDS);
        assertEquals("9:05", time.getText().toString());
        assertEquals(56, bar.getProgress());

        // The 30 paused seconds leave the clock unchanged, so the countdown does not run while
        // paused.
        button.performClick();
        assertSession(false, R.drawable.play);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("9:05", time.getText().toString());

        button.performClick();
        assertSession(true, R.drawable.stop);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("8:55", time.getText().toString());

        // 55 + 10 + 535 = 600 seconds of play, the full ten minutes, so the session ends here and
        // every player stops.
        ShadowLooper.idleMainLooper(535, TimeUnit.SECONDS);
        assertEquals("Done!", time.getText().toString());
        assertSession(false, R.drawable.play);

        // Play after the end starts a new session from the full time; idling once runs the work
        // the click queued.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("10:00", time.getText().toString());
        assertEquals(1, bar.getProgress());
    }

    @Test
    public void recreatingTheActivityWhilePlayingReleasesThePageSession() {
        TextView time = view(R.id.textView);
        view(R.id.playButton).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // time still points at the old page's view, so 9:55 five seconds after the recreation
        // shows the old countdown stopped along with the activity.
        page.getActivity().recreate();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("9:55", time.getText().toString());
        // players were taken from the old page in openPage, so END means each of them was
        // released.
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void seekBarMixesVolumesAndScalesImages() {
        SeekBar seekBar = view(R.id.seekBar);

        seekBar.setProgress(20);
        assertMix(volumes[0], 1.1f, 1.0f, 0.8f);
        seekBar.setProgress(70);
        assertMix(volumes[1], 0.8f, 1.1f, 1.0f);
        seekBar.setProgress(100);
        assertMix(volumes[2], 0.8f, 0.8f, 1.3f);
    }

    private void assertSession(boolean playing, int image) {
        for (MediaPlayer player : players) {
            assertEquals(playing, player.isPlaying());
        }
        // Compares the resource the button's current drawable was made from, because a drawable
        // object can't be checked against an id directly.
        assertEquals(image, shadowOf(((ImageView) view(R.id.playButton)).getDrawable()).getCreatedFromResId());
    }

    private void assertMix(float[] expected, float... scales) {
        for (int i = 0; i < players.length; i++) {
            ShadowMediaPlayer player = shadowOf(players[i]);
            assertEquals(expected[i], player.getLeftVolume(), DELTA);
            assertEquals(expected[i], player.getRightVolume(), DELTA);
        }
        int[] images = {R.id.imageView2, R.id.imageView3, R.id.imageView4};
        for (int i = 0; i < images.length; i++) {
            View image = view(images[i]);
            assertEquals(scales[i], image.getScaleX(), DELTA);
            assertEquals(scales[i], image.getScaleY(), DELTA);
        }
    }

    /**
     * Looks only inside this page's view, so ids that all four pages share resolve to this page;
     * the return type comes from the assignment.
     */
    private <T extends View> T view(int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Any page that is not One, Two or Three is cast to FourFragment.
     */
    private static MediaPlayer[] players(Fragment page) {
        if (page instanceof OneFragment) {
            OneFragment one = (OneFragment) page;
            return new MediaPlayer[] {one.rain, one.heavyRain, one.thunderStorm};
        } else if (page instanceof TwoFragment) {
            TwoFragment two = (TwoFragment) page;
            return new MediaPlayer[] {two.waves, two.seagulls};
        } else if (page instanceof ThreeFragment) {
            ThreeFragment three = (ThreeFragment) page;
            return new MediaPlayer[] {three.river, three.birds};
        }
        FourFragment four = (FourFragment) page;
        return new MediaPlayer[] {four.calmFire, four.fire, four.birds};
    }
}
