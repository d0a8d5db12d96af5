/*
 * Exercises SearchActivity's keyword grid, result list and suggestion dropdown against the running
 * Backend server, with native graphics so that views really lay out. open builds the screen and
 * waits for content; type, submit, tapChip and tapSuggestion act on its views and then wait for
 * the effect; rows, chips and suggestions read back what is shown. The server's requests are read
 * from access.jsonl under Backend.RECORDS, so a test calls mark before an action and
 * requests(mark) returns only the lines logged after it. events counts EventTracker log lines.
 * setUp waits for the app's start-up task and clears RingtoneCacheUtils, so every test begins with
 * the same caches.
 */
package com.welmevan.halloween.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.api.HttpLoader;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.fragments.SearchFragment;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.ui.RingAutoCompleteTextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/** Search (keyword grid and results) and search suggestions, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {
    /**
     * Views of the screen last built by open or by a test directly; every helper reads them, so
     * one of these must run first.
     */
    private SearchActivity search;
    private RingAutoCompleteTextView field;
    private RecyclerView grid;
    private ListView list;

    @BeforeClass
    public static void serverBeforeTheApp() throws Exception {
        // Starts Backend at class level, ahead of any test's activities; setUp repeats the call
        // before each test.
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The start-up task (MainApplication.InitTask) writes the collection cache last.
        Backend.waitFor(() -> AppPrefs.getInstance().getPreferences().contains("collection_cache_data"), 20);
        // Cleared once the start-up task has finished, so lists cached from prefs are read again.
        RingtoneCacheUtils.clearCaches();
    }

    @After
    public void tearDown() {
        // The downloads list is kept in a static.
        RingtoneCacheUtils.clearCaches();
    }

    private void open(Intent intent) throws Exception {
        // A null intent gives a bare launch; the test then waits up to 10 for the grid to have
        // children or the list to get an adapter, whichever panel the intent leads to.
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        field = search.findViewById(R.id.edt_search);
        grid = search.findViewById(R.id.list_keyword);
        list = search.findViewById(R.id.listsearch_ringtone);
        Backend.waitFor(() -> grid.getChildCount() > 0 || list.getAdapter() != null, 10);
        // On a device the screen's window has the input focus (the dropdown and IME keys need it).
        field.requestFocus();
        // Robolectric gives the window no focus by itself, so the shadow root is told focus
        // arrived, and the wait confirms the field sees it.
        Shadow.<ShadowViewRootImpl>extract(field.getViewRootImpl()).callWindowFocusChanged(true);
        Backend.waitFor(field::hasWindowFocus, 2);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Space and # have named codes; any other character is looked up by its upper-case
            // name, so letters and digits type as themselves.
            int code = c == ' ' ? KeyEvent.KEYCODE_SPACE : c == '#' ? KeyEvent.KEYCODE_POUND
                    : KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c));
            // Down and up go through dispatchKeyEvent like real keys, so the text watcher and
            // filtering run as they would when typing.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    private void submit(String text) throws Exception {
        // setText fills the field in one step rather than key by key; the search icon's click then
        // starts the search.
        field.setText(text);
        search.findViewById(R.id.img_search).performClick();
        // The condition never holds, so the call only lets time pass for the results to arrive.
        Backend.waitFor(() -> false, 1);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // Names in adapter order, read from the adapter rather than the visible rows, so rows
        // scrolled out of view count too; no adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((Ringtone) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private List<String> chips() {
        List<String> names = new ArrayList<>();
        // Only the grid's attached child views are read, in on-screen order, so chips not yet
        // bound are not counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name_item)).getText().toString());
        }
        return names;
    }

    private void tapChip(String label) throws Exception {
        // Waits until the grid shows the label, clicks that chip's keyword layout, then waits for
        // the list to be shown with at least one result.
        Backend.waitFor(() -> grid.isShown() && chips().contains(label), 5);
        grid.getChildAt(chips().indexOf(label)).findViewById(R.id.layout_keyword).performClick();
        Backend.waitFor(() -> list.isShown() && list.getAdapter().getCount() > 0, 5);
    }

    private List<String> suggestions() {
        List<String> names = new ArrayList<>();
        // Items in the field's own adapter, which is what the dropdown shows, cast to Ringtone.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            names.add(((Ringtone) field.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void tapSuggestion(String name) throws Exception {
        // The dropdown ListView is read from the widget's private mPopup field; the item is
        // clicked at the name's position, with that position also as its id.
        ListView dropdown = ReflectionHelpers.<ListPopupWindow>getField(field, "mPopup").getListView();
        int i = suggestions().indexOf(name);
        dropdown.performItemClick(dropdown.getChildAt(i), i, i);
        // Returns once the result list is shown with rows, so the pick has become a search.
        Backend.waitFor(() -> list.isShown() && rows().size() > 0, 5);
    }

    /** The app's requests the server logged since mark (URIs). */
    private static List<String> requests(int mark) {
        Path file = Backend.RECORDS.resolve("access.jsonl");
        try {
            // A missing log file counts as no requests, and a mark past the end gives an empty
            // list instead of an exception.
            List<String> all = Files.exists(file) ? Files.readAllLines(file) : new ArrayList<>();
            return all.subList(Math.min(mark, all.size()), all.size());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int mark() {
        // The log's current line count; pass it to requests later to see only what came after.
        return requests(0).size();
    }

    /** How many tracked events mention that text. */
    private static long events(String text) {
        // ShadowLog keeps every entry logged in this test, so the count covers all screens and
        // searches that ran so far.
        return ShadowLog.getLogsForTag("EventTracker").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void searchButtonShowsKeywordGridAndAKeywordShowsTheServersResults() throws Exception {
        // The top search button on the main screen starts SearchActivity, and the intent it
        // started is what open builds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_search_top).performClick();
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        List<String> chips = chips();
        // The first three chips are fixed sort entries, always ahead of the server's keywords.
        assertEquals(Arrays.asList("#Top new", "#Top downloads", "#Top downloads worldwide"), chips.subList(0, 3));
        // The server's keywords after the first three (pref fixedKeywordNum), in random order.
        assertEquals(new HashSet<>(Arrays.asList("zombie", "vampire", "pumpkin", "skeleton", "scary", "spooky",
                "monster", "werewolf", "night", "laugh", "music")), new HashSet<>(chips.subList(3, chips.size())));

        // Tapping laugh puts it in the field, hides the grid and lists the server's two matches.
        tapChip("laugh");
        assertEquals("laugh", field.getText().toString());
        assertEquals(Arrays.asList("Evil Laugh", "Witch Cackle"), rows());
        assertFalse(grid.isShown());
    }

    @Test
    public void typingShowsServerSuggestionsAndTappingOneSearchesIt() throws Exception {
        open(null);
        View spinner = search.findViewById(R.id.pb_loading_indicator);
        // Two typed letters fetch five suggestions from the server, in the order given; the
        // loading spinner is hidden again once they arrive.
        type("wi");
        Backend.waitFor(() -> field.isPopupShowing() && suggestions().size() == 5, 5);
        assertEquals(Arrays.asList("Witch Cackle", "Bat Wings", "Graveyard Wind", "Black Cat Meow", "Cauldron Bubbles"),
                suggestions());
        assertFalse(spinner.isShown());

        // Taken after the suggestions arrived, so requests(mark) shows only what the pick itself
        // caused.
        int mark = mark();
        tapSuggestion("Bat Wings");
        assertEquals("Bat Wings", field.getText().toString());
        assertEquals(Collections.singletonList("Bat Wings"), rows());
        // Filling the field with the picked name asks for no suggestions and opens no dropdown.
        assertFalse(field.isPopupShowing());
        assertFalse(requests(mark).toString().contains("suggestion"));
    }

    @Test
    public void theSortChipsAndACollectionHashtagEachGetTheirOwnList() throws Exception {
        open(null);
        // The #Top new chip fills the field with #newringtone rather than its own label.
        tapChip("#Top new");
        assertEquals("#newringtone", field.getText().toString());
        // Top new is the trending list (listens per day), Top downloads the featured list (listens).
        assertEquals(Arrays.asList("Evil Laugh", "Black Cat Meow", "Bat Wings"), rows().subList(0, 3));
        // Back from the results shows the grid again, which tapChip waits for before tapping the
        // next chip.
        search.onBackPressed();
        tapChip("#Top downloads");
        assertEquals(Arrays.asList("Ghost Whisper", "Skeleton Rattle", "Spooky Organ"), rows().subList(0, 3));

        // A collection by its hashtag: its ringtones, most downloaded first.
        submit("#spooky");
        assertEquals(Arrays.asList("Graveyard Wind", "Thunder Storm Night", "Creepy Music Box", "Ghost Whisper",
                "Ghostly Choir", "Spooky Organ", "Haunted House Creak"), rows());
    }

    @Test
    public void worldwideDownloadsPageOnScrollAndStopAfterAnEmptyPage() throws Exception {
        open(null);
        tapChip("#Top downloads worldwide");
        // Worldwide downloads come 20 to a page, so the first fill shows exactly 20 rows.
        assertEquals(20, rows().size());
        assertEquals(Arrays.asList("Evil Laugh", "Pumpkin Patch Party", "Trick or Treat"), rows().subList(0, 3));

        int page2 = mark();
        // Selecting the last row, index 19, asks for the next page at offset 20 with size 20.
        list.setSelection(19);
        // Waits for both the toast and the logged request, since either may come first.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && requests(page2).toString().contains("key=downworldwide&lang=en_US&offset=20&size=20"), 5);
        assertTrue(requests(page2).toString().contains("key=downworldwide&lang=en_US&offset=20&size=20"));
        // The data has 20 ringtones: page 2 is empty.
        assertEquals(search.getString(R.string.empty_result), ShadowToast.getTextOfLatestToast());
        // The empty page adds no rows.
        assertEquals(20, rows().size());

        int mark = mark();
        // Even after 1.1 s of real time and a scroll back to the top and down again, nothing is
        // requested: once a page comes back empty, this search asks for no more.
        Thread.sleep(1100);
        list.setSelection(0);
        Backend.waitFor(() -> false, 1);
        list.setSelection(19);
        Backend.waitFor(() -> false, 1);
        assertEquals(Collections.emptyList(), requests(mark));
    }

    @Test
    public void theKeyboardsSearchKeyAndEnterSearchOnceAndDeletingTheLastCharacterShowsTheGrid() throws Exception {
        open(null);
        // setText alone starts no search; the editor action does.
        field.setText("witch");
        // What the soft keyboard's Search key (or a hardware Enter passed through it) does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitFor(() -> rows().size() > 0, 5);
        // The extra second leaves time for any second SearchKeyword event to be logged, so the
        // count of 1 proves one search.
        Backend.waitFor(() -> false, 1);
        assertEquals(1, events("SearchKeyword"));
        assertEquals(3, rows().size());

        field.setText("ghost");
        // A hardware Enter as a down and up pair searches once more, bringing the event count to
        // 2.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Backend.waitFor(() -> rows().contains("Ghost Whisper"), 5);
        Backend.waitFor(() -> false, 1);
        assertEquals(2, events("SearchKeyword"));

        // With gh and the cursor at the end, the first delete leaves g and the results stay; the
        // second empties the field and the grid replaces the list.
        field.setText("gh");
        field.setSelection(2);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        Backend.waitFor(() -> false, 1);
        assertTrue(list.isShown());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        Backend.waitFor(grid::isShown, 5);
        assertFalse(list.isShown());
    }

    @Test
    public void aSearchKeyIsSearchedOnOpenBlankQueryAndBackShowTheGridAndRequestOpensTheForm() throws Exception {
        // A keySearch extra is searched as soon as the screen opens and is shown in the field.
        open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keySearch", "werewolf"));
        Backend.waitFor(() -> rows().size() > 0, 5);
        assertEquals("werewolf", field.getText().toString());
        assertEquals(Collections.singletonList("Werewolf Howl"), rows());

        // A query of spaces only is not searched, and the grid is shown again instead of the list.
        submit("   ");
        Backend.waitFor(grid::isShown, 5);
        assertFalse(list.isShown());

        submit("skeleton");
        assertEquals(Collections.singletonList("Skeleton Rattle"), rows());
        // The request button under the results starts RequestRingtoneActivity.
        search.findViewById(R.id.btn_request).performClick();
        assertEquals(RequestRingtoneActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Back from the results clears the field and shows the grid with the screen still open;
        // back from the grid finishes it.
        search.findViewById(R.id.icon_back).performClick();
        Backend.waitFor(grid::isShown, 5);
        assertEquals("", field.getText().toString());
        assertFalse(search.isFinishing());
        search.findViewById(R.id.icon_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aRestoredScreenSetsUpOnlyItsRestoredPanel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keySearch", "werewolf");
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        Bundle state = new Bundle();
        // State saved from a screen opened with keySearch, then that screen is destroyed before
        // the new one is built from it.
        first.saveInstanceState(state);
        first.pause().stop().destroy();
        // Counted after the first screen is gone, so the check below sees only the restored
        // screen's event.
        long screens = events("screen SearchScreen");
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup(state).get();
        list = search.findViewById(R.id.listsearch_ringtone);
        Backend.waitFor(() -> rows().size() > 0, 5);
        assertEquals(screens + 1, events("screen SearchScreen"));
        // The restored screen holds one SearchFragment, not a restored one plus a new one, and
        // still shows the werewolf result.
        assertEquals(1, search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchFragment).count());
        assertEquals(Collections.singletonList("Werewolf Howl"), rows());
    }

    @Test
    public void resultsWithoutACountSortAfterTheCountedOnes() {
        List<Ringtone> results = new ArrayList<>();
        for (String count : new String[] {"5", null, "9", "many", "1"}) {
            // The count is a JSON string or JSON null, and a null count also gives the name null
            // through string concatenation.
            results.add(new Gson().fromJson("{\"name\":\"" + count + "\",\"count\":" + (count == null ? null : "\"" + count + "\"") + "}", Ringtone.class));
        }
        // CountComparator(false) puts numeric counts from high to low, then the missing count,
        // then the one that is not a number: 9, 5, 1, null, many.
        results.sort(new DataRepository.CountComparator(false));
        List<String> names = new ArrayList<>();
        results.forEach(r -> names.add(r.getName()));
        assertEquals(Arrays.asList("9", "5", "1", "null", "many"), names);
    }

    @Test
    public void resultsAlreadyDownloadedAreMarked() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File saved = new File(dir, "evil-laugh.mp3");
        assertTrue(saved.createNewFile());
        // Evil Laugh was downloaded; Witch Cackle too, but its file has been deleted since.
        AppPrefs.getInstance().putStringSet("cached_data_down", new HashSet<>(Arrays.asList(
                Ringtone.newRingtone("1018", "Evil Laugh", "halloween/1018.mp3").online(false)
                        .setFile(saved.getPath()).setIndex(1).toString(),
                Ringtone.newRingtone("1002", "Witch Cackle", "halloween/1002.mp3").online(false)
                        .setFile(new File(dir, "gone.mp3").getPath()).setIndex(2).toString())));
        // Cleared after the write so the screen reads the new set rather than a cached one.
        RingtoneCacheUtils.clearCaches();
        open(null);
        tapChip("laugh");
        // Waits for two attached rows, since statusIcon reads the list's child views.
        Backend.waitFor(() -> list.getChildCount() == 2, 5);
        assertEquals(Arrays.asList("Evil Laugh", "Witch Cackle"), rows());
        // The row whose file exists gets the downloaded icon; the one whose file is gone shows the
        // normal icon.
        assertEquals(R.drawable.icon_download_status, statusIcon(0));
        assertEquals(R.drawable.icon_normal, statusIcon(1));
    }

    private int statusIcon(int row) {
        // Reads the resource id the row's left status drawable was created from, through its
        // shadow; the row must be attached to the list.
        ImageView icon = list.getChildAt(row).findViewById(R.id.icon_ringtone_status_left);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void offlineTheGridUsesTheBundledKeywordsAndNothingIsAskedOfTheServer() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored partway through the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Only the first 13 keywords of the bundled list are dropped from the grid.
        AppPrefs.getInstance().put("fixedKeywordNum", 13);
        // Nothing remembered from earlier answers.
        HttpLoader.clearCache();
        // A null active network is how the screen sees that it is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        int mark = mark();
        open(null);
        // statistic.d has 15 keywords for US (the server 14): the two after the 13 left out.
        List<String> chips = chips();
        // Three fixed chips plus the two bundled keywords after the first 13 make five.
        assertEquals(5, chips.size());
        assertEquals(new HashSet<>(Arrays.asList("laugh", "music")), new HashSet<>(chips.subList(3, 5)));

        // Offline, typing opens no dropdown and submitting starts no search, so there is no toast
        // and no logged request.
        type("gh");
        assertFalse(field.isPopupShowing());
        submit("ghost");
        // No server search is started, so no "No results" either.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), requests(mark));

        // Online results, then a page asked for offline: no request, a "no connection" toast.
        shadowOf(cm).setActiveNetworkInfo(network);
        // While online, this hashtag query fills 20 rows, one full page.
        submit("#downworldwide");
        Backend.waitFor(() -> rows().size() == 20, 5);
        shadowOf(cm).setActiveNetworkInfo(null);
        mark = mark();
        // Selecting the last row asks for the next page, but offline it sends nothing and shows
        // the no-connection toast.
        list.setSelection(19);
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5);
        assertEquals(search.getString(R.string.msg_toast_connect_network), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), requests(mark));
    }

    @Test
    public void blankTextAsksForNoSuggestionsAndAHashtagListsCollectionsWhosePickSearchesIt() throws Exception {
        open(null);
        int mark = mark();
        // A lone space asks the server for nothing and opens no dropdown.
        type(" ");
        assertFalse(field.isPopupShowing());
        assertEquals(Collections.emptyList(), requests(mark));

        field.setText("");
        // A lone # lists every collection as a hashtag suggestion, and typing mo after it narrows
        // the list to #Monsters.
        type("#");
        Backend.waitFor(field::isPopupShowing, 5);
        assertEquals(Arrays.asList("#Spooky Sounds", "#Monsters", "#Witches", "#Funny Halloween", "#Night Creatures",
                "#Halloween Music"), suggestions());
        type("mo");
        Backend.waitFor(() -> suggestions().size() == 1, 5);
        assertEquals(Collections.singletonList("#Monsters"), suggestions());
        // Picking a collection puts its hashtag in the field and lists that collection's
        // ringtones.
        tapSuggestion("#Monsters");
        assertEquals("#Monsters", field.getText().toString());
        assertEquals(Arrays.asList("Evil Laugh", "Zombie Groan", "Mummy Moan", "Werewolf Howl", "Thunder Storm Night",
                "Vampire Bells", "Haunted House Creak"), rows());
    }
}
