/*
 * Drives MainActivity in Robolectric against the local backend server and checks what each tab
 * lists. The helpers read the shown RecyclerView through its adapter, turn rows into names by
 * type, scroll a row into view and check heart icons. setUp waits until the app has its
 * configuration and then clears the static caches, counters and player left by earlier tests.
 * Tests change state through AppPrefs, broadcasts, adapter listeners and a shadowed
 * ConnectivityManager. They then use Backend.waitFor before asserting, because lists fill on
 * background threads. Reports are checked as new lines in the server's records.
 */
package com.welmevan.halloween.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.adapter.RingtoneListAdapter;
import com.welmevan.halloween.collections.api.ApiResources;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.PagedList;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.KeyValue;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.model.App;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.service.OriginStorageManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Home, Collections, Personal and More-apps tabs, with the More-apps badge. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * The JVM-wide handler in place before the test; tearDown puts it back after the screens
     * replace it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @BeforeClass
    public static void serverBeforeTheApp() throws Exception {
        // Up before the app (created for each test) asks it for its configuration.
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        // Run again for each test to reapply the media-player and frame-clock setup; the running
        // server makes it return null.
        Backend.start();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Behind the splash screen the app loads its configuration, which turns the server's full data on.
        Backend.waitFor(() -> AppPrefs.getInstance().getBoolean("getfulldata"), 20);
        // What an earlier session of this JVM left: its responses, lists and player.
        ApiResources.release();
        RingtoneCacheUtils.clearCaches();
        RingtoneCacheUtils.moreAppsBadgeCount = 0;
        RingtoneCacheUtils.requestCount = 0;
        // The player is a singleton that outlives a test, so it is released to start each test
        // without a loaded sound.
        RingtonePlayer.getInstance().release();
        NetworkUtils.toastCount = 0;
    }

    @After
    public void tearDown() {
        // The screens install CrashRestartHandler (it ends the process) and start the storage poll.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // Stops the storage poll that the screens started, so it does not run into the next test.
        OriginStorageManager.getInstance().stop();
    }

    static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Apps are the last rows of Home, so an App in the last place means the whole Home list
        // has arrived.
        Backend.waitFor(() -> rows(main).size() > 0 && rows(main).get(rows(main).size() - 1) instanceof App, 20);
        return main;
    }

    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list_ringtone);
        // The More-apps tab shows list_moreApp instead of list_ringtone, so the helper falls back
        // to it.
        return list != null ? list : activity.findViewById(R.id.list_moreApp);
    }

    /** The rows of the shown list: Ringtones (ad rows too), Collections, Apps. */
    static List<Object> rows(Activity activity) {
        List<Object> rows = new ArrayList<>();
        RecyclerView list = list(activity);
        // Both lists are assumed to use a CollectionFragmentAdapter; with no list or no adapter
        // the result is an empty list.
        CollectionFragmentAdapter adapter = list == null ? null : (CollectionFragmentAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    static List<String> names(List<?> rows, Class<?> type) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            // Ad rows are Ringtones with the id "nativeAd" and are left out of the ringtone names.
            if (row instanceof Ringtone && type == Ringtone.class && !"nativeAd".equals(((Ringtone) row).getId())) {
                names.add(((Ringtone) row).getName());
            } else if (row instanceof Collection && type == Collection.class) {
                names.add(((Collection) row).getName());
            } else if (row instanceof App && type == App.class) {
                names.add(((App) row).getName());
            }
        }
        return names;
    }

    static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        // A row gets a view holder only once it is bound, so the list is scrolled first and then
        // given up to 5 s to bind it.
        list.scrollToPosition(position);
        try {
            Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Throws NullPointerException if the row was not bound in time.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int indexOf(Activity activity, String name) {
        List<Object> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof Collection && ((Collection) row).getName().equals(name)
                    || row instanceof Ringtone && name.equals(((Ringtone) row).getName())
                    || row instanceof App && ((App) row).getName().equals(name)) {
                return i;
            }
        }
        // A caller that passes -1 to row() fails there, which makes an absent name fail the test.
        return -1;
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.name_title)).getText().toString();
    }

    static boolean liked(View row) {
        ImageView heart = row.findViewById(R.id.img_favorite);
        // Compares the resource the heart image was created from, so only the favourited drawable
        // counts as liked.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.img_favorited_status;
    }

    static List<String> records() {
        try {
            return Backend.records();
        } catch (IOException e) {
            // Wrapped as unchecked so that records() can be called inside waitFor lambdas, which
            // cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info is what the app's network check reads as being offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static final List<String> WITCHES = Arrays.asList("Evil Laugh", "Cauldron Bubbles", "Black Cat Meow", "Witch Cackle");
    static final List<String> COLLECTIONS = Arrays.asList("Spooky Sounds", "Monsters", "Witches", "Funny Halloween",
            "Night Creatures", "Halloween Music");

    // Home: the server's halloween list, then the collection cards and the promoted apps; a card opens its collection.
    @Test
    public void homeListsRingtonesCollectionsAndAppsAndACardOpensItsCollection() throws Exception {
        MainActivity main = openMain();
        List<Object> rows = rows(main);
        List<String> ringtones = names(rows, Ringtone.class);
        // Twenty ringtones once ad rows are left out.
        assertEquals(20, ringtones.size());
        assertEquals(Arrays.asList("Evil Laugh", "Pumpkin Patch Party", "Trick or Treat"), ringtones.subList(0, 3));
        // Row 4 is an ad row, so the first ad comes after four ringtones.
        assertEquals("nativeAd", ((Ringtone) rows.get(4)).getId());
        assertEquals(COLLECTIONS, names(rows, Collection.class));
        assertEquals(Arrays.asList("Spooky Wallpapers", "Pumpkin Carver", "Monster Soundboard", "Costume Ideas"), names(rows, App.class));

        // A tap on a collection card in Home replaces the list with that collection's ringtones
        // and sets the title and the back icon.
        row(main, indexOf(main, "Witches")).findViewById(R.id.layout_collection).performClick();
        Backend.waitFor(() -> names(rows(main), Ringtone.class).equals(WITCHES), 10);
        assertEquals(WITCHES, names(rows(main), Ringtone.class));
        assertEquals("Witches", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_back).getVisibility());
    }

    // Home: without full data the default list shows; UpdateListView reloads it, now from the server.
    @Test
    public void homeShowsTheDefaultListAndReloadsOnUpdateListView() throws Exception {
        // Each flag change is followed by reset(), which is the order every test here uses before
        // the app reads the flag again.
        AppPrefs.getInstance().put("getfulldata", false);
        AppPrefs.getInstance().reset();
        MainActivity main = openMain();
        // Without full data, Home shows the default list of 10 instead of the server's 20.
        assertEquals(10, names(rows(main), Ringtone.class).size());

        AppPrefs.getInstance().put("getfulldata", true);
        AppPrefs.getInstance().reset();
        // The UpdateListView broadcast makes Home load again and read the flag anew.
        main.sendBroadcast(new Intent("UpdateListView"));
        Backend.waitFor(() -> names(rows(main), Ringtone.class).size() == 20, 10);
        assertEquals(20, names(rows(main), Ringtone.class).size());
        assertEquals(COLLECTIONS, names(rows(main), Collection.class));
    }

    // Home: offline the list falls back to the stored default list, and without one to the bundled list.
    @Test
    public void homeOfflineFallsBackToTheDefaultListThenTheBundledOne() throws Exception {
        goOffline();
        // openMain() is not used because it waits for App rows, and offline none ever arrive.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> names(rows(main), Ringtone.class).size() > 0, 10);
        assertEquals(10, names(rows(main), Ringtone.class).size());
        assertEquals("Evil Laugh", names(rows(main), Ringtone.class).get(0));
        assertTrue(names(rows(main), App.class).isEmpty());

        // An empty stored default list makes the next load fall back to the bundled list.
        AppPrefs.getInstance().putStringSet("DEFAULT_ONLINE_CACHE_DATA", new HashSet<String>());
        // Clears the in-memory lists, which would otherwise still serve the stored default list.
        RingtoneCacheUtils.clearCaches();
        main.sendBroadcast(new Intent("UpdateListView"));
        Backend.waitFor(() -> names(rows(main), Ringtone.class).get(0).equals("Black Cat Meow"), 10);
        assertEquals("Black Cat Meow", names(rows(main), Ringtone.class).get(0));
    }

    // Home: the list shows pages of pageSize and adds the next one when its last row is shown, until none is left.
    @Test
    public void homeListAddsPagesOnScroll() throws Exception {
        List<Ringtone> ringtones = new ArrayList<>();
        // 45 ringtones make two full pages of 20 and a last page of 5.
        for (int i = 0; i < 45; i++) {
            ringtones.add(Ringtone.newRingtone(String.valueOf(2000 + i), "Tone " + i, "halloween/" + i + ".mp3"));
        }
        // A bare activity whose only view has the list_ringtone id, so that rows() finds the list
        // without MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.list_ringtone);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        PagedList<Ringtone> pages = new PagedList<>(ringtones);
        // The adapter starts with the first page; setPagedList lets it ask for more pages as the
        // end is reached.
        CollectionFragmentAdapter adapter = new CollectionFragmentAdapter(activity, "home_ringtone", pages.nextPage());
        adapter.setPagedList(pages);
        list.setAdapter(adapter);
        List<Integer> sizes = new ArrayList<>();
        // Each pass lets the looper run, notes the row count and scrolls to the last row. The
        // counts are 20, then 40, then 45, then 45 again because no page is left.
        for (int scroll = 0; scroll < 4; scroll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sizes.add(names(rows(activity), Ringtone.class).size());
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
        assertEquals(Arrays.asList(20, 40, 45, 45), sizes);
    }

    // Collections: the collection grid, one collection with the others below it (a tap on a card opens it), and back.
    @Test
    public void collectionsTabOpensACollectionAndGoesBackToTheGrid() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.footer_collection).performClick();
        // The grid is ready once its four app rows are shown.
        Backend.waitFor(() -> names(rows(main), App.class).size() == 4, 10);
        assertEquals(COLLECTIONS, names(rows(main), Collection.class));
        assertEquals("Collections", title(main));

        row(main, indexOf(main, "Witches")).findViewById(R.id.layout_collection).performClick();
        Backend.waitFor(() -> names(rows(main), Ringtone.class).equals(WITCHES) && names(rows(main), App.class).size() == 4, 10);
        assertEquals(WITCHES, names(rows(main), Ringtone.class));
        // The open collection is left out of the related cards, and the others keep the grid's
        // order.
        List<String> related = new ArrayList<>(COLLECTIONS);
        related.remove("Witches");
        assertEquals(related, names(rows(main), Collection.class));
        assertEquals("Witches", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_back).getVisibility());

        // Opening a related card switches collections directly, without going back to the grid.
        row(main, indexOf(main, "Monsters")).findViewById(R.id.layout_collection).performClick();
        Backend.waitFor(() -> names(rows(main), Ringtone.class).contains("Zombie Groan"), 10);
        assertEquals("Monsters", title(main));

        main.findViewById(R.id.icon_back).performClick();
        // Back shows the grid again: no ringtone rows, the four apps, and the menu icon in place
        // of the back icon.
        Backend.waitFor(() -> names(rows(main), Ringtone.class).isEmpty() && names(rows(main), App.class).size() == 4, 10);
        assertEquals(COLLECTIONS, names(rows(main), Collection.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_menu).getVisibility());
    }

    // Collections: without full data a collection is looked up by name; an unknown one shows nothing and hides the spinner.
    @Test
    public void collectionLookupWithoutFullDataAndForAnUnknownId() throws Exception {
        MainActivity main = openMain();
        AppPrefs.getInstance().put("getfulldata", false);
        AppPrefs.getInstance().reset();
        // Without full data, id 13 is looked up through the collection names and lands on Witches.
        main.selectCollection("13");
        Backend.waitFor(() -> names(rows(main), Ringtone.class).equals(WITCHES), 10);
        assertEquals(WITCHES, names(rows(main), Ringtone.class));

        AppPrefs.getInstance().put("getfulldata", true);
        AppPrefs.getInstance().reset();
        main.selectCollection("999");
        // A condition that never holds makes waitFor just run the app for 2 s before the checks.
        Backend.waitFor(() -> false, 2);
        // An unknown id never sets an adapter, and the loading spinner must still end hidden.
        assertNull(list(main).getAdapter());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar_loading).getVisibility());
    }

    // Collections and Home: the ids 5000, 6000, 7000 and 8000 list the trending, featured, top-download and new ringtones.
    @Test
    public void specialIdsListTrendingFeaturedTopDownloadAndNewRingtones() throws Exception {
        MainActivity main = openMain();
        // Each entry holds a collection id and the first two ringtone names expected for it.
        String[][] expected = {{"5000", "Evil Laugh", "Black Cat Meow"}, {"6000", "Ghost Whisper", "Skeleton Rattle"},
                {"7000", "Evil Laugh", "Pumpkin Patch Party"}, {"8000", "Black Cat Meow", "Evil Laugh"}};
        for (String[] list : expected) {
            List<String> firstTwo = Arrays.asList(list[1], list[2]);
            main.selectCollection(list[0]);
            Backend.waitFor(() -> names(rows(main), Ringtone.class).size() == 20
                    && names(rows(main), Ringtone.class).subList(0, 2).equals(firstTwo), 10);
            // The id is the assertion message, so a failure names the list that differed.
            assertEquals(list[0], firstTwo, names(rows(main), Ringtone.class).subList(0, 2));
        }
    }

    static void seedDownload(String id, String name, File file) {
        // Reads a copy of the stored download set and stores the changed copy back.
        Set<String> downloads = new HashSet<>(AppPrefs.getInstance().getStringSetOrEmpty("cached_data_down"));
        downloads.add(Ringtone.newRingtone(id, name, "halloween/" + id + ".mp3").setFile(file.getPath()).online(false)
                .setIndex(downloads.size() + 1).toString());
        AppPrefs.getInstance().putStringSet("cached_data_down", downloads);
        // Clears the app's in-memory download list so that the next read parses the changed pref.
        RingtoneCacheUtils.downloadedRingtones = null;
    }

    static List<String> listNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Ringtone) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    // Personal: downloads and favourites; a heart on a list row adds at once, and the favourite survives a restart.
    @Test
    public void personalTabShowsDownloadsAndFavouritesThatSurviveARestart() throws Exception {
        // The download points at a real file, because a download is shown only if its file exists.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1002.mp3");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        seedDownload("1002", "Witch Cackle", file);
        // The controller is kept so this activity can be destroyed before a second one checks what
        // survives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Backend.waitFor(() -> names(rows(main), Ringtone.class).size() == 20, 20);
        View evilLaugh = row(main, 0);
        // A heart tap on a Home row is checked at once, with no wait, because it takes effect
        // straight away.
        evilLaugh.findViewById(R.id.img_favorite).performClick();
        assertTrue(liked(evilLaugh));

        main.findViewById(R.id.footer_profile).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.list_data_user) != null, 5);
        ListView list = main.findViewById(R.id.list_data_user);
        // The Personal tab opens on downloads, and favourites replace them in the same ListView.
        assertEquals(Arrays.asList("Witch Cackle"), listNames(list));
        main.findViewById(R.id.favorite_user).performClick();
        assertEquals(Arrays.asList("Evil Laugh"), listNames(list));

        // The first activity is fully destroyed, so the second one can only have the favourite
        // from stored state.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.footer_profile).performClick();
        Backend.waitFor(() -> again.findViewById(R.id.list_data_user) != null, 5);
        again.findViewById(R.id.favorite_user).performClick();
        ListView favourites = again.findViewById(R.id.list_data_user);
        // ListView makes its child rows only after layout, so the wait is for one row view.
        Backend.waitFor(() -> favourites.getChildCount() == 1, 5);
        assertEquals(Arrays.asList("Evil Laugh"), listNames(favourites));
        assertTrue(liked(favourites.getChildAt(0)));

        favourites.getChildAt(0).findViewById(R.id.img_favorite).performClick();
        assertFalse(liked(favourites.getChildAt(0)));
        // Switching tabs reloads the favourites, and the removed favourite is no longer listed.
        again.findViewById(R.id.download_user).performClick();
        again.findViewById(R.id.favorite_user).performClick();
        assertTrue(listNames(favourites).isEmpty());
    }

    // Personal: empty lists shrink to their content; a finished download refreshes the list only once a row was chosen.
    @Test
    public void personalListsStartEmptyAndDownloadEventsWaitForASelectedRow() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.footer_profile).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.list_data_user) != null, 5);
        ListView list = main.findViewById(R.id.list_data_user);
        assertTrue(listNames(list).isEmpty());
        // An empty list has a wrap-content height.
        assertEquals(ListView.LayoutParams.WRAP_CONTENT, list.getLayoutParams().height);
        main.findViewById(R.id.favorite_user).performClick();
        assertTrue(listNames(list).isEmpty());
        main.findViewById(R.id.download_user).performClick();

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1004.mp3");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        seedDownload("1004", "Zombie Groan", file);
        Ringtone downloaded = Ringtone.newRingtone("1004", "Zombie Groan", "halloween/1004.mp3");
        // Sends UpdateDownload to every registered adapter listener, as a finished download does.
        for (KeyValueListener<Ringtone> listener : RingtoneListAdapter.getListeners()) {
            listener.onValue(new KeyValue<>("UpdateDownload", downloaded));
        }
        // No row has been chosen yet, so the event leaves the list unchanged even though the pref
        // now holds a download.
        assertTrue(listNames(list).isEmpty());
        // The tab buttons reload the list; once a row is chosen, the next download refreshes it at once.
        main.findViewById(R.id.favorite_user).performClick();
        main.findViewById(R.id.download_user).performClick();
        Backend.waitFor(() -> list.getChildCount() == 1, 5);
        // A tap on the row name is what counts as choosing a row.
        list.getChildAt(0).findViewById(R.id.ringtone_list_name).performClick();
        // The second download reuses the first file, since only the file's existence matters.
        seedDownload("1009", "Black Cat Meow", file);
        for (KeyValueListener<Ringtone> listener : RingtoneListAdapter.getListeners()) {
            listener.onValue(new KeyValue<>("UpdateDownload", downloaded));
        }
        // After a row was chosen, one event is enough to list both downloads in their index order.
        assertEquals(Arrays.asList("Zombie Groan", "Black Cat Meow"), listNames(list));
    }

    // More apps: the apps, the badge with their count, a tap opening the store page, reporting it and lowering the badge.
    @Test
    public void moreAppsTabListsAppsAndATapOpensTheStorePage() throws Exception {
        MainActivity main = openMain();
        TextView badge = main.findViewById(R.id.bubble_notify);
        Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE, 6);
        // The badge shows the number of promoted apps, here 4.
        assertEquals("4", badge.getText().toString());

        main.findViewById(R.id.footer_moreapp).performClick();
        Backend.waitFor(() -> names(rows(main), App.class).size() == 4, 10);
        assertEquals("More apps", title(main));
        // The number of records before the tap, so the tap's report is the first new line.
        int records = records().size();
        row(main, indexOf(main, "Pumpkin Carver")).findViewById(R.id.layout_more_app).performClick();
        // The tap opens the app's market page with an ACTION_VIEW intent.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.pumpkin.carver", store.getDataString());
        // The badge goes down by one per tap, from 4 to 3.
        Backend.waitFor(() -> "3".contentEquals(badge.getText()), 5);
        assertEquals("3", badge.getText().toString());
        Backend.waitFor(() -> records().size() > records, 5);
        String report = records().get(records);
        assertTrue(report, report.contains("\"kind\":\"moreappclick\"") && report.contains("\"id\":\"com.example.pumpkin.carver\""));
    }

    // More apps: the badge hides at zero and goes no lower while taps still open and report; offline lists no apps.
    @Test
    public void badgeStopsAtZeroAndOfflineTheTabStaysEmpty() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.footer_moreapp).performClick();
        Backend.waitFor(() -> names(rows(main), App.class).size() == 4, 10);
        View app = row(main, 0).findViewById(R.id.layout_more_app);
        int records = records().size();
        // Five taps against a badge of 4 show that it stops at 0 while each tap is still reported.
        for (int tap = 0; tap < 5; tap++) {
            app.performClick();
        }
        Backend.waitFor(() -> records().size() == records + 5, 5);
        assertEquals(records + 5, records().size());
        assertEquals(0, RingtoneCacheUtils.moreAppsBadgeCount);
        assertEquals(View.GONE, main.findViewById(R.id.bubble_notify).getVisibility());
        // Row 0 is Spooky Wallpapers, so the first queued intent opens its market page.
        assertEquals("market://details?id=com.example.spooky.wallpapers",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Drops the stored responses, so the next load of More apps has to go to the network,
        // which is now off.
        ApiResources.release();
        goOffline();
        // Going to Home and back to More apps makes the tab load its list again.
        main.findViewById(R.id.footer_home).performClick();
        main.findViewById(R.id.footer_moreapp).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.list_ringtone) == null, 5);
        // Runs the app for one more second before checking that the list stays empty.
        Backend.waitFor(() -> false, 1);
        assertTrue(main.findViewById(R.id.list_moreApp).isShown());
        assertTrue(rows(main).isEmpty());
    }
}
