/*
 * Robolectric tests for previewing ringtones in the main list and the personal list. Setup and
 * teardown are borrowed from a BrowseJobsTest instance, and the preview session counter starts
 * each test at zero. The helpers read the shadow of the single RingtonePlayer's MediaPlayer and
 * each row's status icon and spinner. Expected sources are built as DataSource values, either
 * streams under an origin or local files, so they can be compared with what the player was given.
 * Tests tap rows, then advance the main looper or wait through Backend.waitFor, and check the
 * player state, the origin in use and the screens started.
 */
package com.welmevan.halloween.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.dialogs.DialogRequireInternet;
import com.welmevan.halloween.collections.model.Ringtone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Preview ringtones in a list (auto-next). */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {

    /**
     * Used only for its setUp, tearDown and static helpers; JUnit does not run it as a test here.
     */
    private final BrowseJobsTest browse = new BrowseJobsTest();

    @BeforeClass
    public static void serverBeforeTheApp() throws Exception {
        // The backend must be up before the app is created, because start-up requests the config
        // from it.
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        browse.setUp();
        // The counter lives outside each test; without the reset, earlier taps would push the
        // max-listen test over its limit early.
        RingtoneCacheUtils.resetSessionCounter();
    }

    @After
    public void tearDown() {
        browse.tearDown();
    }

    static ShadowMediaPlayer media() {
        // All previews go through one MediaPlayer owned by the RingtonePlayer singleton.
        return shadowOf(RingtonePlayer.getInstance().mediaPlayer);
    }

    static DataSource stream(String origin, String id) {
        // Stream URL shape: origin + "halloween/" + id + ".mp3", so 1018 on the primary origin
        // ends in "halloween/1018.mp3".
        return DataSource.toDataSource(origin + "halloween/" + id + ".mp3");
    }

    static DataSource file(String path) {
        // A local file source is built from a file Uri, matching how a downloaded ringtone is
        // handed to the player.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path)));
    }

    static int icon(View row) {
        // getCreatedFromResId gives the drawable resource id, which can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.icon_ringtone_status_left)).getDrawable()).getCreatedFromResId();
    }

    static boolean loading(View row) {
        return row.findViewById(R.id.progress_bar_waiting).getVisibility() == View.VISIBLE;
    }

    /** Plays the ringtone of the row at that position: started and showing the playing icon. */
    static boolean playing(MainActivity main, int position, String id) {
        // All three must hold: the player started, the player's current id (turned into a String)
        // is the given id, and the row shows the playing icon.
        return media().getState() == State.STARTED && String.valueOf(RingtonePlayer.getInstance().getCurrentRingtoneId()).equals(id)
                && icon(BrowseJobsTest.row(main, position)) == R.drawable.icon_playing;
    }

    static void playToTheEnd() {
        // Moves the fake clock 19 s, enough in these tests for the current ringtone to complete
        // and the next one to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
    }

    // A tap streams the ringtone (loading, then playing), a second tap pauses, and after the end the next one plays.
    @Test
    public void tapStreamsTheRingtoneASecondTapPausesAndTheNextPlaysAfterTheEnd() throws Exception {
        MainActivity main = BrowseJobsTest.openMain();
        BrowseJobsTest.row(main, 0).findViewById(R.id.ringtone_list_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the first idle, the row shows its spinner while the stream loads.
        assertTrue(loading(BrowseJobsTest.row(main, 0)));
        Backend.waitFor(() -> playing(main, 0, "1018"), 5);
        View row = BrowseJobsTest.row(main, 0);
        assertTrue(playing(main, 0, "1018"));
        // Row 0's ringtone is streamed from the primary origin.
        assertEquals(stream(ApiConfig.primaryOrigin, "1018"), media().getDataSource());
        assertFalse(loading(row));
        // The detail button appears on the row that is playing.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_click_detail).getVisibility());

        row.findViewById(R.id.ringtone_list_name).performClick();
        Backend.waitFor(() -> media().getState() == State.PAUSED && icon(row) == R.drawable.icon_pause, 5);
        assertEquals(R.drawable.icon_pause, icon(row));
        assertFalse(loading(row));

        // Tapping the status icon resumes the paused ringtone.
        row.findViewById(R.id.icon_ringtone_status_left).performClick();
        Backend.waitFor(() -> playing(main, 0, "1018"), 5);
        playToTheEnd();
        // When playback completes, row 0 returns to its idle icon before row 1's ringtone starts.
        Backend.waitFor(() -> icon(BrowseJobsTest.row(main, 0)) == R.drawable.icon_ringtone_1, 5);
        assertEquals(R.drawable.icon_ringtone_1, icon(BrowseJobsTest.row(main, 0)));
        Backend.waitFor(() -> playing(main, 1, "1006"), 10);
        assertTrue(playing(main, 1, "1006"));
    }

    // Auto-next passes over the native-ad row.
    @Test
    public void autoNextSkipsTheNativeAdRow() throws Exception {
        MainActivity main = BrowseJobsTest.openMain();
        // Position 4 holds the native-ad entry.
        assertEquals("nativeAd", ((Ringtone) BrowseJobsTest.rows(main).get(4)).getId());
        BrowseJobsTest.row(main, 3).findViewById(R.id.list_ringtone_layout).performClick();
        Backend.waitFor(() -> playing(main, 3, "1016"), 5);
        playToTheEnd();
        // From row 3, auto-next goes straight to row 5.
        Backend.waitFor(() -> playing(main, 5, "1004"), 10);
        assertTrue(playing(main, 5, "1004"));
    }

    // A load over 10 s is an error and is tried once more on the other origin, which then plays.
    @Test
    public void aSlowLoadIsRetriedOnTheOtherOrigin() throws Exception {
        MainActivity main = BrowseJobsTest.openMain();
        // Slows the primary stream for 1018, so its load runs past the 10 s limit.
        ShadowMediaPlayer.addMediaInfo(stream(ApiConfig.primaryOrigin, "1018"), new MediaInfo(20000, -1));
        BrowseJobsTest.row(main, 0).findViewById(R.id.ringtone_list_name).performClick();
        Backend.waitFor(() -> stream(ApiConfig.secondaryOrigin, "1018").equals(media().getDataSource()), 10);
        // The retry switches the shared active origin to the secondary one.
        assertEquals(ApiConfig.secondaryOrigin, ApiConfig.activeOrigin);
        Backend.waitFor(() -> playing(main, 0, "1018"), 5);
        assertTrue(playing(main, 0, "1018"));
        assertFalse(loading(BrowseJobsTest.row(main, 0)));
    }

    // A second tap while the first ringtone still loads plays the second, and the first's watchdog leaves it alone.
    @Test
    public void aSecondTapDuringALoadIsNotCutByTheFirstWatchdog() throws Exception {
        MainActivity main = BrowseJobsTest.openMain();
        // Only 1018 is slowed; 1006 on row 1 loads normally.
        ShadowMediaPlayer.addMediaInfo(stream(ApiConfig.primaryOrigin, "1018"), new MediaInfo(20000, -1));
        BrowseJobsTest.row(main, 0).findViewById(R.id.ringtone_list_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BrowseJobsTest.row(main, 1).findViewById(R.id.ringtone_list_name).performClick();
        Backend.waitFor(() -> playing(main, 1, "1006"), 5);
        // Passes the 10 s mark of row 0's watchdog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Backend.waitFor(() -> false, 1);
        assertTrue(playing(main, 1, "1006"));
        assertEquals(stream(ApiConfig.primaryOrigin, "1006"), media().getDataSource());
        // The stale watchdog neither changed the source nor switched the origin.
        assertEquals(ApiConfig.primaryOrigin, ApiConfig.activeOrigin);
    }

    // Offline, a tap on an online ringtone brings the no-network dialog and the 10 s watchdog is stopped.
    @Test
    public void offlineTapShowsTheNoNetworkDialogAndStopsTheWatchdog() throws Exception {
        MainActivity main = BrowseJobsTest.openMain();
        // Offline after the list has loaded, so the rows are still there to tap.
        BrowseJobsTest.goOffline();
        ShadowMediaPlayer.addMediaInfo(stream(ApiConfig.primaryOrigin, "1018"), new MediaInfo(20000, -1));
        BrowseJobsTest.row(main, 0).findViewById(R.id.ringtone_list_name).performClick();
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5);
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogRequireInternet.class.getName(), dialog.getComponent().getClassName());
        // Past the 10 s watchdog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Backend.waitFor(() -> false, 1);
        // The source stays as set, and the origin is not switched, so no retry was made.
        assertEquals(stream(ApiConfig.primaryOrigin, "1018"), media().getDataSource());
        assertEquals(ApiConfig.primaryOrigin, ApiConfig.activeOrigin);
    }

    // Personal: a downloaded ringtone plays its file; a missing file, or a broken one (then deleted), is streamed.
    @Test
    public void downloadedRingtonesPlayTheirFileOrAreStreamed() throws Exception {
        File good = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1002.mp3");
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1009.mp3");
        Files.write(good.toPath(), new byte[] {1, 2, 3});
        // Good file has three bytes; broken file has a single zero byte.
        Files.write(broken.toPath(), new byte[] {0});
        BrowseJobsTest.seedDownload("1002", "Witch Cackle", good);
        BrowseJobsTest.seedDownload("1004", "Zombie Groan", new File(good.getParentFile(), "gone.mp3"));
        BrowseJobsTest.seedDownload("1009", "Black Cat Meow", broken);
        // The device's player cannot open a file that is not there or is broken.
        ShadowMediaPlayer.addException(file("halloween/1004.mp3"), new IOException("no such file"));
        ShadowMediaPlayer.addException(file(broken.getPath()), new IOException("not audio"));
        MainActivity main = BrowseJobsTest.openMain();
        // Opens the personal list with the three seeded downloads.
        main.findViewById(R.id.footer_profile).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.list_data_user) != null, 5);
        ListView list = main.findViewById(R.id.list_data_user);
        Backend.waitFor(() -> list.getChildCount() == 3, 5);

        // Expected source for each row, in list order: the good file, then streams for the missing
        // and the broken file.
        DataSource[] sources = {file(good.getPath()), stream(ApiConfig.primaryOrigin, "1004"), stream(ApiConfig.primaryOrigin, "1009")};
        for (int i = 0; i < 3; i++) {
            DataSource source = sources[i];
            View name = list.getChildAt(i).findViewById(R.id.ringtone_list_name);
            name.performClick();
            if (i == 2) {
                // The play call right after a file fell back to the stream is skipped once (RingtonePlayer.canPlay).
                name.performClick();
            }
            Backend.waitFor(() -> media().getState() == State.STARTED && source.equals(media().getDataSource()), 5);
            assertEquals(source, media().getDataSource());
        }
        // The broken file is deleted after the fallback; the good one stays.
        assertFalse(broken.exists());
        assertTrue(good.exists());
    }

    // After more than max_listen previews (7) with interstitials on, a new tap opens the detail screen.
    @Test
    public void afterMaxListenPreviewsATapOpensTheDetailScreen() throws Exception {
        MainActivity main = BrowseJobsTest.openMain();
        // Eight rows, with position 4 (the ad) left out.
        int[] positions = {0, 1, 2, 3, 5, 6, 7, 8};
        for (int position : positions) {
            BrowseJobsTest.row(main, position).findViewById(R.id.ringtone_list_name).performClick();
        }
        // Each tap counts one preview.
        assertEquals(8, RingtoneCacheUtils.getSessionCounter());
        BrowseJobsTest.row(main, 10).findViewById(R.id.ringtone_list_name).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped ringtone as JSON, here id 1019, and is told to
        // play it.
        assertTrue(detail.getStringExtra("KeyRingtone").contains("\"id\":\"1019\""));
        assertTrue(detail.getBooleanExtra("isPlay", false));
        // The tap that opened the detail screen did not add to the counter.
        assertEquals(8, RingtoneCacheUtils.getSessionCounter());
    }
}
