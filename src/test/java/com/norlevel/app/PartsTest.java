/*
 * Exercises parts directly, without any app screen: nesting, checkbox, grid and chip list views,
 * the endless-scroll listener, APIRequest against the test server, the timetable adapter over rows
 * saved by timetableService, the MD4 hasher, two gzip helpers and CustomeToast. Views are placed
 * in a bare Activity and their rows are read back with rows(). List updates are awaited with
 * waitFor instead of being asserted right away. The APIRequest test relies on the server's "items"
 * data changing, so a post shows up in the fetch after it.
 */
package com.norlevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevel.app.NestingList.NestingItem;
import com.norlevel.app.NestingList.NestingSimpleAdapter;
import com.norlevel.app.NestingList.NestingView;
import com.norlevel.app.baseclasses.EndlessRecyclerViewScrollListener;
import com.norlevel.app.baseclasses.FetchDataListener;
import com.norlevel.app.checkbox.CheckBoxItem;
import com.norlevel.app.checkbox.CheckBoxView;
import com.norlevel.app.checkbox.SimpleCheckBoxAdapter;
import com.norlevel.app.checkboxgrid.GridCheckBoxItem;
import com.norlevel.app.checkboxgrid.GridCheckBoxViewOneLine;
import com.norlevel.app.checkboxgrid.SimpleGridCheckBoxAdapter;
import com.norlevel.app.chipview.ChipAdapter;
import com.norlevel.app.chipview.ChipView;
import com.norlevel.app.baseclasses.IEntity;
import com.norlevel.app.dbEntity.timetable;
import com.norlevel.app.dbService.timetableService;
import com.norlevel.app.util.APIRequest;
import com.norlevel.app.util.CustomeToast;
import com.norlevel.app.util.GzipCompressor;
import com.norlevel.app.util.GzipJava;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import ru.taltenia.encoder.hashes.MD4;

/**
 * Job 15, the parts no screen uses yet, called as a caller would.
 */
public class PartsTest extends AppTest {
    /**
     * As a field initializer this runs for each JUnit test instance, so every test gets its own
     * set-up Activity. The views under test are attached to it with setContentView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Collects each child's cbCheck text in child order. Only rows currently attached as children
     * are counted, and a child without a cbCheck view makes getText throw a NullPointerException.
     */
    private static List<String> rows(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.cbCheck)).getText().toString());
        return titles;
    }

    @Test
    public void nestingViewShowsALevelOpensAPickedCategoryAndWalksBack() throws Exception {
        // The first two strings link each item to its parent. Items whose first id is "0" form the
        // top level, "11" sits under "1", and "111" under "11", which gives three levels to walk.
        ArrayList<NestingItem> items = new ArrayList<>(Arrays.asList(
                new NestingItem("0", "1", "علوم", true), new NestingItem("0", "2", "ریاضی", false),
                new NestingItem("1", "11", "فیزیک", true), new NestingItem("1", "12", "شیمی", false),
                new NestingItem("11", "111", "نور", false)));
        NestingView view = new NestingView(activity);
        activity.setContentView(view);
        // Counts calls to the change listener. Each level change must fire it exactly once, so the
        // expected count is 1 on load, 2 and 3 on opening two levels, and 4 and 5 on going back
        // twice.
        final int[] changes = {0};
        view.setChangeListener(() -> changes[0]++);
        NestingSimpleAdapter adapter = new NestingSimpleAdapter(items);
        view.setAdapter(adapter);
        ListView list = view.findViewById(R.id.lvList);
        View back = view.findViewById(R.id.txt_back_info);

        waitFor(() -> changes[0] == 1 && list.getChildCount() == 2);
        assertEquals(Arrays.asList("علوم", "ریاضی"), rows(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        // Clicking the first row opens that category: "علوم" shows its children, and the back info
        // appears as soon as the view is below the top level.
        list.getChildAt(0).performClick();
        waitFor(() -> changes[0] == 2 && rows(list).contains("فیزیک"));
        assertEquals(Arrays.asList("فیزیک", "شیمی"), rows(list));
        assertEquals(View.VISIBLE, back.getVisibility());
        list.getChildAt(0).performClick();
        waitFor(() -> changes[0] == 3 && rows(list).contains("نور"));
        assertEquals(Arrays.asList("نور"), rows(list));

        // txt_back_info goes up one level, from "نور" back to "فیزیک". btn_back_stack then goes up
        // again to the top, where the back info hides.
        back.performClick();
        waitFor(() -> changes[0] == 4 && rows(list).contains("فیزیک"));
        assertEquals(View.VISIBLE, back.getVisibility());
        view.findViewById(R.id.btn_back_stack).performClick();
        waitFor(() -> changes[0] == 5 && rows(list).contains("علوم"));
        assertEquals(Arrays.asList("علوم", "ریاضی"), rows(list));
        assertEquals(View.GONE, back.getVisibility());

        // The adapter's list is edited in place and refresh() reads it again. The second top-level
        // row changes while the view stays at the top level with the back info hidden.
        items.remove(1);
        items.add(new NestingItem("0", "3", "ادبیات", false));
        adapter.refresh();
        waitFor(() -> rows(list).equals(Arrays.asList("علوم", "ادبیات")));
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void endlessScrollAsksForTheNextPageOnceWhileItLoads() {
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        final List<Integer> pages = new ArrayList<>();
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layout, 0, 0) {
            public boolean onLoadMore(RecyclerView view, int page, int totalItemsCount) {
                pages.add(page);
                return true;
            }

            public boolean onVisitItem(RecyclerView view, int position) {
                return true;
            }
        };
        // loading is set to false so the first scroll may ask for a page. The test expects that
        // scroll to request page 1, and the second one, which arrives while that load is still in
        // progress, to request nothing, so pages ends as [1].
        listener.loading = false;
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(1), pages);
    }

    @Test
    public void apiRequestFetchesAndPostsItemsAndReportsFailures() throws Exception {
        final List<Object> seen = new ArrayList<>();
        // Records callbacks in arrival order: onFetchStart adds "start", then one result or
        // message follows. Each request is therefore awaited as exactly two entries.
        FetchDataListener listener = new FetchDataListener() {
            public void onFetchComplete(JSONArray jsonArray) {
                seen.add(jsonArray);
            }

            public void onFetchFailure(String msg) {
                seen.add(msg);
            }

            public void onFetchStart() {
                seen.add("start");
            }
        };
        // The form without a body fetches "items". The server starts with two rows, the first
        // titled "ریاضی".
        new APIRequest().request(app, listener, "items");
        waitFor(() -> seen.size() == 2);
        assertEquals("start", seen.get(0));
        JSONArray items = (JSONArray) seen.get(1);
        assertEquals(2, items.length());
        assertEquals("ریاضی", items.getJSONObject(0).getString("title"));

        seen.clear();
        // Passing a JSON object posts it. Both the reply and the next fetch show it as the third
        // row, at index 2.
        new APIRequest().request(app, listener, new JSONObject().put("id", 3).put("title", "علوم"), "items");
        waitFor(() -> seen.size() == 2);
        assertEquals("علوم", ((JSONArray) seen.get(1)).getJSONObject(2).getString("title"));
        seen.clear();
        new APIRequest().request(app, listener, "items");
        waitFor(() -> seen.size() == 2);
        assertEquals("علوم", ((JSONArray) seen.get(1)).getJSONObject(2).getString("title"));

        seen.clear();
        // Routing /test/items to a 400 whose body has an "error" field shows that onFetchFailure
        // receives that field's text, "Bad item".
        server.route("/test/items", call -> new MockResponse().setResponseCode(400).setBody("{\"error\":\"Bad item\"}"));
        new APIRequest().request(app, listener, new JSONObject(), "items");
        waitFor(() -> seen.size() == 2);
        assertEquals("Bad item", seen.get(1));

        seen.clear();
        // With the server stopped the request cannot connect, and the listener gets the fixed text
        // "Network Connectivity Problem".
        server.stop();
        new APIRequest().request(app, listener, "items");
        waitFor(() -> seen.size() == 2);
        assertEquals("Network Connectivity Problem", seen.get(1));
    }

    @Test
    public void timetableAdapterBindsTheStoredRowsAndReportsAClickedRow() throws Exception {
        timetableService service = new timetableService(app);
        service.SaveTimeTable(new timetable(1, 10, "زنگ اول", 100, "کلاس ۷/۱", 5, "ریاضی", 7, "هفتم", 9, 0, "tok", "3_1402"));
        service.SaveTimeTable(new timetable(2, 11, "زنگ دوم", 101, "کلاس ۷/۲", 6, "علوم", 7, "هفتم", 9, 1, "tok", "3_1402"));
        final IEntity[] picked = {null};
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(service.GetTimeTableRecyclerViewAdapter(item -> picked[0] = item));
        activity.setContentView(list);

        // Row 1 binds the lesson title to text1 and "class - bell" to text2. For the second saved
        // row that is "کلاس ۷/۲ - زنگ دوم".
        waitFor(() -> list.getChildCount() == 2);
        TextView title = list.getChildAt(1).findViewById(android.R.id.text1);
        TextView content = list.getChildAt(1).findViewById(android.R.id.text2);
        assertEquals("علوم", title.getText().toString());
        assertEquals("کلاس ۷/۲ - زنگ دوم", content.getText().toString());

        // Clicking a row hands the callback that row's entity, here the one whose mapId is 2.
        list.getChildAt(1).performClick();
        assertNotNull(picked[0]);
        assertEquals(2, ((timetable) picked[0]).mapId);
    }

    @Test
    public void md4GivesTheDigestsOfRfc1320() {
        // Each digest is compared as a 32-character lowercase hex string. The last input is 80
        // bytes, longer than MD4's 64-byte block, so padding across two blocks is covered.
        MD4 md4 = new MD4();
        assertEquals("31d6cfe0d16ae931b73c59d7e0c089c0", md4.getHash(""));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", md4.getHash("abc"));
        assertEquals("d9130a8164549fe818874806e1c7014b", md4.getHash("message digest"));
        assertEquals("e33b4ddc9c38f2199c3e7b164fcc0536",
                md4.getHash("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }

    @Test
    public void gzipCompressesAndRestoresAFileByteForByte() throws Exception {
        File dir = app.getCacheDir();
        // The seeded Random(7) makes the 5000 bytes the same on every run, so a failure reproduces
        // with the same data.
        byte[] bytes = new byte[5000];
        new Random(7).nextBytes(bytes);
        File original = new File(dir, "original.bin");
        Files.write(original.toPath(), bytes);

        File gz = new File(dir, "a.gz");
        File restored = new File(dir, "a.bin");
        // GzipJava first compresses and restores the file itself. GzipCompressor's output is then
        // restored by GzipJava.decompressGzip, which shows that what GzipCompressor writes can be
        // read by GzipJava.
        GzipJava.compressGZIP(original, gz);
        GzipJava.decompressGzip(gz, restored);
        assertArrayEquals(bytes, Files.readAllBytes(restored.toPath()));

        File gz2 = new File(dir, "b.gz");
        File restored2 = new File(dir, "b.bin");
        new GzipCompressor().gzipFile(original.getPath(), gz2.getPath());
        GzipJava.decompressGzip(gz2, restored2);
        assertArrayEquals(bytes, Files.readAllBytes(restored2.toPath()));
    }

    @Test
    public void customeToastShowsItsSuccessAndWarningToasts() {
        // ShadowToast records shown toasts, so getLatestToast returns the success toast. Its
        // custom view holds the title, and it uses LENGTH_LONG and CENTER_VERTICAL gravity.
        CustomeToast.Success(activity);
        Toast success = ShadowToast.getLatestToast();
        assertEquals("با موفقیت انجام شد", ((TextView) success.getView().findViewById(R.id.txt_action_success_title)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, success.getDuration());
        assertEquals(Gravity.CENTER_VERTICAL, success.getGravity());

        CustomeToast.Warning(activity);
        assertEquals("هشدار", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_action_warning_title)).getText().toString());
        // Success and Warning each show one toast, so two have been shown in total.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void checkBoxListsShowTheirItemsAndReportAPick() throws Exception {
        // The items have ids 1 and 2, but isSelected below takes a row position. After clicking
        // the second row, position 1 ("دفتر") is selected and position 0 is not.
        SimpleCheckBoxAdapter adapter = new SimpleCheckBoxAdapter(new ArrayList<>(Arrays.asList(
                new CheckBoxItem(1, "کتاب"), new CheckBoxItem(2, "دفتر"))));
        CheckBoxView view = new CheckBoxView(activity);
        activity.setContentView(view);
        view.setAdapter(adapter);
        ListView list = view.findViewById(R.id.lvList);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("کتاب", "دفتر"), rows(list));

        ((CheckBox) list.getChildAt(1).findViewById(R.id.cbCheck)).performClick();
        waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.cbCheck)).isChecked());
        assertTrue(adapter.isSelected(1));
        assertFalse(adapter.isSelected(0));
        // Checked rows draw their text black and unchecked rows grey (#727272).
        assertEquals(Color.BLACK, ((CheckBox) list.getChildAt(1).findViewById(R.id.cbCheck)).getCurrentTextColor());
        assertEquals(Color.parseColor("#727272"), ((CheckBox) list.getChildAt(0).findViewById(R.id.cbCheck)).getCurrentTextColor());
        // setFilter keeps only matching rows, so "دف" leaves "دفتر" alone. An empty filter brings
        // both rows back.
        view.setFilter("دف");
        waitFor(() -> rows(list).equals(Arrays.asList("دفتر")));
        view.setFilter("");
        waitFor(() -> list.getChildCount() == 2);

        final int[] changes = {0};
        // The grid adapter takes a change callback. A cell click fires it before performClick
        // returns, which is why changes is checked without waitFor.
        SimpleGridCheckBoxAdapter grid = new SimpleGridCheckBoxAdapter(new ArrayList<>(Arrays.asList(
                new GridCheckBoxItem(0, 1, "آزمون کتبی"), new GridCheckBoxItem(0, 2, "پروژه"))), () -> changes[0]++);
        GridCheckBoxViewOneLine line = new GridCheckBoxViewOneLine(activity);
        activity.setContentView(line);
        line.setAdapter(grid);
        GridView cells = line.findViewById(R.id.lvList);
        waitFor(() -> cells.getChildCount() == 2);
        // GridCheckBoxViewOneLine lays its cells out in a single column.
        assertEquals(1, cells.getNumColumns());
        assertEquals(Arrays.asList("آزمون کتبی", "پروژه"), rows(cells));

        cells.getChildAt(0).performClick();
        assertEquals(1, changes[0]);
        // SelectedList returns the picked items, here only the first cell that was clicked.
        assertEquals("آزمون کتبی", line.SelectedList().get(0).getTitle());
        line.setFilter("پر");
        waitFor(() -> rows(cells).equals(Arrays.asList("پروژه")));
        line.setFilter("");
        waitFor(() -> cells.getChildCount() == 2);
    }

    @Test
    public void chipViewFindsTypedItemsAndShowsPicksAsChips() throws Exception {
        final List<Object> picked = new ArrayList<>();
        // The anonymous adapter keeps picks in the test's own list. Both the checkbox listener and
        // the chip close button change picked and then call refresh(), so the search rows and
        // chips are redrawn from it.
        ChipAdapter adapter = new ChipAdapter() {
            public int getCount() {
                return data.size();
            }

            public Object getItem(int position) {
                return data.get(position);
            }

            public boolean isSelected(int position) {
                return picked.contains(data.get(position));
            }

            public View createSearchView(Context context, boolean isSelected, int position) {
                View row = View.inflate(context, R.layout.search, null);
                CheckBox box = row.findViewById(R.id.cbCheck);
                box.setText(data.get(position).toString());
                box.setChecked(isSelected);
                box.setOnCheckedChangeListener((b, checked) -> {
                    if (checked) picked.add(data.get(position)); else picked.remove(data.get(position));
                    refresh();
                });
                return row;
            }

            public View createChip(Context context, int position) {
                View chip = View.inflate(context, R.layout.mtchip, null);
                ((TextView) chip.findViewById(R.id.tvChip)).setText(data.get(position).toString());
                chip.findViewById(R.id.ivClose).setOnClickListener(v -> {
                    picked.remove(data.get(position));
                    refresh();
                });
                return chip;
            }
        };
        // data is the adapter's own list. It is filled before setAdapter, so the first layout
        // shows all three rows and no chips.
        adapter.data.addAll(Arrays.asList("ریاضی", "ریاضی ۲", "علوم"));
        ChipView view = new ChipView(activity);
        activity.setContentView(view);
        view.setAdapter(adapter);
        ListView list = view.findViewById(R.id.lvList);
        ViewGroup chips = view.findViewById(R.id.flChips);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(0, chips.getChildCount());

        ((EditText) view.findViewById(R.id.etSearch)).setText("ریاضی");
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("ریاضی", "ریاضی ۲"), rows(list));

        ((CheckBox) list.getChildAt(1).findViewById(R.id.cbCheck)).performClick();
        assertEquals(Arrays.asList("ریاضی ۲"), picked);
        assertEquals(1, chips.getChildCount());
        assertEquals("ریاضی ۲", ((TextView) chips.getChildAt(0).findViewById(R.id.tvChip)).getText().toString());
        waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.cbCheck)).isChecked());

        // Closing the chip removes the pick and the chip disappears at once. The row's checkbox
        // clears after the list is redrawn.
        chips.getChildAt(0).findViewById(R.id.ivClose).performClick();
        assertEquals(0, chips.getChildCount());
        waitFor(() -> !((CheckBox) list.getChildAt(1).findViewById(R.id.cbCheck)).isChecked());
    }
}
