/*
 * Runs the D-Day list and the screens it opens as a user would. MainActivity starts with or
 * without the first-run sample row, rows are inserted straight into tb_my_dday_item, and toolbar
 * items, dialogs, row taps, voice input and screen menus are clicked for real. A screen the list
 * starts is built from the intent the list recorded, with the list paused and stopped meanwhile.
 * Its result is delivered back before the list resumes, mirroring the activity stack. Assertions
 * read row texts, toasts, dialogs, started intents, work state and stored columns.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.work.*;

import com.afollestad.materialdialogs.*;
import com.squareup.timessquare.CalendarPickerView;
import com.tordaro.smartdday.*;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.*;
import com.tordaro.smartdday.services.DDayAlarmReceiver;

import org.joda.time.LocalDate;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import app.date.NotificationHelper;
import app.dday.DbManager;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Jobs J2-J9: the D-Day list and its screens, each started where the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class DDayJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Fixed when the test instance is created, so every date in one test is computed against the
     * same day.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * Controller of the list activity. start sets it, and open and backToList drive its lifecycle
     * through it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        // the list loads on the io scheduler: run it in place (its result still goes through the main looper)
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores the default schedulers, so the trampoline replacement does not reach other test
        // classes.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(Intent intent, boolean firstRun) {
        // Unless it is the first run, the first-run flag is stored as false before the activity
        // starts, so the list holds only rows the test inserted. Passing true leaves the flag
        // alone, which gives the sample row the new-user test expects.
        if (!firstRun) PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_APP_FIRST_RUN", false).commit();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
    }

    private DDayFragment list() {
        return (DDayFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Inserts a row with the given type code, title and date (stored as yyyy/MM/dd), with every
     * flag set to Y, and returns the new _id. reg and update fill REG_DATE and UPDATE_DATE, which
     * the sort test sets apart so each sort has one outcome.
     */
    private long insert(String type, String title, LocalDate date, long reg, long update) {
        ContentValues v = new ContentValues();
        String[] cols = {"TYPE_CODE", type, "DDAY_TITLE", title, "DDAY_DATE", date.toString("yyyy/MM/dd"), "DDAY_DISPLAY", "D",
                "IS_USE", "Y", "IS_NOTIFICATION", "Y", "IS_WIDGET", "Y", "IS_ALERT", "Y", "IMAGE_SRC", "", "DDAY_MEMO", ""};
        // cols alternates column name and value, so it is walked two entries at a time.
        for (int i = 0; i < cols.length; i += 2) v.put(cols[i], cols[i + 1]);
        v.put("REG_DATE", reg);
        v.put("UPDATE_DATE", update);
        return DbManager.getInstance(app).insertRow("test", "tb_my_dday_item", v);
    }

    private String column(long id, String column) {
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test",
                "select " + column + " from tb_my_dday_item where _id = ?", new String[]{"" + id})) {
            // Returns null when no row has this _id, which is how a deleted row is detected.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String text(Object in, int id) {
        // Accepts either an activity or a view as the place to search, so the same helper reads
        // whole screens and single list rows.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private View row(int i) {
        // Builds a new view for row i from the adapter on every call, so it reflects the adapter's
        // current data rather than a view on screen.
        return list().getListView().getAdapter().getView(i, null, list().getListView());
    }

    /** The list's rows as "title count". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getListView().getCount(); i++) {
            // Each row reads as title and D-count joined by a space and trimmed, e.g. "Trip D-3".
            // An empty list yields its single row "No D-Days yet.".
            rows.add((text(row(i), R.id.list_item_dday_title) + " " + text(row(i), R.id.list_item_dday_font)).trim());
        }
        return rows;
    }

    private void menu(int id) {
        // performIdentifierAction returns true only if the toolbar menu holds an item with this id
        // and performs it, so a missing item fails the assertion.
        assertTrue(((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans the shown dialogs from newest back to the first AlertDialog. With none shown, the
        // index drops below zero and the list access throws.
        for (int i = shown.size() - 1; ; i--) if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
    }

    /** Taps a row of the dialog's list, or its OK button. */
    private static void tap(AlertDialog dialog, int which) {
        // A negative value of which means the positive button; otherwise the list row at that
        // position is clicked.
        if (which < 0) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else dialog.getListView().performItemClick(null, which, 0);
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the row's list dialog and picks an item (then OK, where the dialog has one). */
    private static void pick(Activity a, int rowId, int which) {
        click(a, rowId);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // MaterialDialog lists its items in a RecyclerView, so the row's view holder is clicked.
        // If the click already closed the dialog, nothing more happens; if the dialog is still
        // showing, its positive button is pressed.
        d.getRecyclerView().findViewHolderForAdapterPosition(which).itemView.performClick();
        if (d.isShowing()) d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static void pickDate(Activity a, int rowId, LocalDate date) {
        click(a, rowId);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run from 1 to 12, while DatePickerDialog expects 0 to 11, hence the minus
        // one.
        d.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the voice button; the recogniser hears the words. */
    private static void dictate(Activity a, int voiceId, String words) {
        click(a, voiceId);
        // The voice button's recorded start is answered with RESULT_OK, and the words are the only
        // entry of EXTRA_RESULTS.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
        idle();
    }

    /** The screen's options menu shows one item: pick it. */
    private static void save(Activity a) {
        // The screen's options menu is built into a RoboMenu directly. Exactly one item is
        // required, and that item is selected.
        Menu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        assertEquals(1, m.size());
        a.onOptionsItemSelected(m.getItem(0));
        idle();
    }

    /** Opens the screen that `from` sent the next intent to; the list goes to the back. */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The list is paused and stopped only when it opened the screen and is still resumed, so a
        // screen opened from another screen leaves the list's state alone.
        if (from == main.get() && main.get().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) main.pause().stop();
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return a;
    }

    /** The screen has finished: its result goes to its request and the list comes back. */
    private void backToList(Activity finished, Intent request) {
        assertTrue(finished.isFinishing());
        // Restart brings the stopped list back. Any result is delivered between restart and
        // resume, the same order Android uses on return.
        main.restart();
        // request is the intent the list itself started, so the list sees its own request
        // answered. Passing null skips delivery.
        if (request != null) shadowOf(main.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        main.resume();
        idle();
    }

    @Test
    public void j3ListSortsEachWayWithEachRowsTypeAndDateFormat() {
        // D-counts W 3, M 5, P 10, T 30; registered W,T,M,P; updated T,P,W,M; types P<T<M<W
        insert("1060", "Weekly", today.plusDays(3), 1, 3);
        insert("1020", "Thirty", today.plusDays(30), 2, 1);
        insert("1050", "Monthly", today.plusDays(5), 3, 4);
        insert("1000", "Past", today.minusDays(10), 4, 2);
        start(null, false);
        // With no sort chosen yet, the rows appear as W 3, M 5, P +10, T 30.
        assertEquals(List.of("Weekly D-3", "Monthly D-5", "Past D+10", "Thirty D-30"), rows());

        // the sort dialog lists S11, S12, S1..S10
        String[] orders = {"WMPT", "TPMW", "MPTW", "WTPM", "PWMT", "TMWP", "WTMP", "PMTW", "TPWM", "MWPT", "PTMW", "WMTP"};
        // Entries 6, 2, 5 and 3 of ddayIconNames are paired with the initials W, T, M and P. Every
        // row's initial followed by its icon text must occur in types, so each row shows the icon
        // name of its own type code.
        String[] names = app.getResources().getStringArray(R.array.ddayIconNames);
        String types = "W" + names[6] + "T" + names[2] + "M" + names[5] + "P" + names[3];
        for (int i = 0; i < orders.length; i++) {
            // Menu item 1 opens the sort dialog, and tapping entry i applies that order. Entry 0
            // must give W M P T, entry 1 T P M W, and so on through the twelve strings.
            menu(1);
            tap(lastAlert(), i);
            StringBuilder order = new StringBuilder();
            for (int r = 0; r < 4; r++) {
                String first = text(row(r), R.id.list_item_dday_title).substring(0, 1);
                order.append(first);
                assertTrue(types.contains(first + text(row(r), R.id.list_item_dday_icon_date)));
            }
            assertEquals(orders[i], order.toString());
        }

        // date format yyyy/MM/dd, simple view off: the target date with the stored date after it
        menu(11);
        tap(lastAlert(), 3);
        menu(8);
        String date = today.minusDays(10).toString("yyyy/MM/dd");
        assertEquals(date + " (" + date + ")", text(row(3), R.id.list_item_dday_subtitle)); // still S10: W M T P

        // A row added today must appear after a pull to refresh, giving five rows.
        insert("1000", "Added", today, 5, 5);
        list().onRefresh(); // pull to refresh
        idle();
        assertEquals(5, rows().size());

        // a second refresh before the first one's result: both finish and close their progress dialogs
        list().onRefresh();
        list().onRefresh();
        idle();
        // Matched by its full class name: no app.date.ProgressDialog may still be showing after
        // both refreshes finish.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof app.date.ProgressDialog && d.isShowing());
    }

    @Test
    public void j4RowMenuDoesWhatEachLabelSays() {
        // The only row, so position 0 is always this one.
        long id = insert("1000", "Past", today.minusDays(10), 1, 1);
        start(null, false);
        ListView lv = list().getListView();
        String[] labels = {"View", "Edit", "Share", "Calendar", "Delete"};
        Class<?>[] screens = {ViewDDayActivity.class, EditDDayActivity.class, null, CalendarViewActivity.class};
        // Iteration i uses label i/2: even i opens the menu by long press, odd i through the row's
        // layout02 area. That gives 0 and 1 View, 2 and 3 Edit, 4 and 5 Share, 6 and 7 Calendar,
        // and 8 Delete by long press.
        for (int i = 0; i < 9; i++) { // each row from the long press, then from the row's "more" area; delete last
            if (i % 2 == 0) lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
            else row(0).findViewById(R.id.list_item_dday_layout02).performClick();
            idle();
            AlertDialog menu = lastAlert();
            assertEquals(labels[i / 2], menu.getListView().getAdapter().getItem(i / 2).toString());
            tap(menu, i / 2);
            // Delete starts no screen; its confirmation is answered once the loop ends.
            if (i == 8) break;
            Intent sent = shadowOf(main.get()).getNextStartedActivity();
            if (i / 2 == 2) {
                // Share is sent wrapped in a chooser, so the text is read from the inner intent in
                // EXTRA_INTENT.
                String shared = sent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
                assertTrue(shared, shared.contains("Past\nD+10"));
            } else {
                assertEquals(screens[i / 2].getName(), sent.getComponent().getClassName());
            }
            // View and Edit carry the row id. Calendar carries the row's date as milliseconds at
            // the start of that day, ten days before today.
            if (i < 4) assertEquals(id, sent.getIntExtra("INTENT_DDAY_ID", 0));
            if (i >= 6) assertEquals(today.minusDays(10).toDateTimeAtStartOfDay().getMillis(), sent.getLongExtra("SELECT_DATE_MILLIS", 0));
        }
        // Confirms the delete: a toast reports it, the row is gone from the table, and the list
        // shows only its empty row.
        tap(lastAlert(), -1);
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertNull(column(id, "_id"));
        assertEquals(List.of("No D-Days yet."), rows());
    }

    @Test
    public void j5ResetAllEmptiesTheTableAndSchedulesTheWorker() throws Exception {
        insert("1000", "Past", today.minusDays(10), 1, 1);
        start(null, false);
        // Cancels the unique work first and waits for that, so an unfinished DDAY_WORKER
        // afterwards can only come from the reset.
        WorkManager.getInstance(app).cancelUniqueWork("DDAY_WORKER").getResult().get();
        // Menu item 100 asks for confirmation. Its OK empties the table and the list.
        menu(100);
        tap(lastAlert(), -1);
        assertEquals(List.of("No D-Days yet."), rows());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DDAY_WORKER").get();
        assertTrue(work.stream().anyMatch(w -> !w.getState().isFinished())); // enqueued again (or already running)
    }

    /** Done when: a new user (one sample row, added once) adds two D-Days, edits one, views and deletes one. */
    @Test
    public void j2j6j8NewUserAddsTwoEditsOneViewsAndDeletesOne() {
        // A first run shows exactly one sample row, once.
        start(null, true);
        assertEquals(List.of("My first D-Day D-Day"), rows());
        for (String[] add : new String[][]{{"Trip", "3"}, {"Party", "40"}}) {
            menu(R.id.action_add);
            AddDDayActivity a = open(main.get(), AddDDayActivity.class);
            pick(a, R.id.dday_type_row, 3); // one-off D-Day (1000)
            assertEquals(app.getString(R.string.type_1000), text(a, R.id.dday_type_value));
            // Dictating "Tr" and then "ip" must produce the title Trip, and likewise "Pa" then
            // "rty" must produce Party.
            dictate(a, R.id.speech_to_text, add[0].substring(0, 2));
            dictate(a, R.id.speech_to_text, add[0].substring(2)); // lands at the cursor, after the first
            save(a); // no date chosen on this screen (the first Add's date is not kept): refused
            assertEquals(app.getString(R.string.prefs_toast_save_msg1), ShadowToast.getTextOfLatestToast());
            pickDate(a, R.id.dday_date_row, today.plusDays(Integer.parseInt(add[1])));
            save(a);
            // No result is delivered for the add screen, yet the returning list still shows the
            // new row.
            backToList(a, null);
        }
        assertEquals(List.of("My first D-Day D-Day", "Trip D-3", "Party D-40"), rows());

        // view Trip, then edit it from the view screen: the list opens the editor
        list().getListView().performItemClick(null, 1, 0);
        // peek leaves the intent queued for open to take, while keeping a copy to pair with the
        // view screen's result.
        Intent viewRequest = shadowOf(main.get()).peekNextStartedActivity();
        ViewDDayActivity view = open(main.get(), ViewDDayActivity.class);
        assertEquals("D-3 Trip " + app.getString(R.string.type_1000),
                text(view, R.id.text_dday_count) + " " + text(view, R.id.dday_title) + " " + text(view, R.id.type_name));
        ListView milestones = view.findViewById(android.R.id.list);
        // The view screen lists 21 milestone rows; the row at position 11 reads D + 100 days.
        assertEquals(21, milestones.getCount());
        assertEquals("D + 100 days", text(milestones.getAdapter().getView(11, null, milestones), R.id.view_title));
        // Choosing edit finishes the view screen. Delivering its result to the list's request
        // makes the list start the editor.
        assertTrue(shadowOf(view).clickMenuItem(R.id.action_menu_edit));
        backToList(view, viewRequest);
        Intent editRequest = shadowOf(main.get()).peekNextStartedActivity();
        EditDDayActivity edit = open(main.get(), EditDDayActivity.class);
        assertEquals("Trip", text(edit, R.id.et_add_dday_title));
        // Moving Trip from 3 to 10 days ahead must turn its row into Trip D-10 once the editor's
        // result is delivered.
        pickDate(edit, R.id.ll_select_dday_date, today.plusDays(10));
        save(edit);
        backToList(edit, editRequest);
        assertEquals(List.of("My first D-Day D-Day", "Trip D-10", "Party D-40"), rows());

        list().getListView().performItemClick(null, 2, 0);
        view = open(main.get(), ViewDDayActivity.class);
        assertEquals("D-40", text(view, R.id.text_dday_count));
        // Delete on the view screen needs the alert's OK; afterwards the list no longer shows
        // Party.
        assertTrue(shadowOf(view).clickMenuItem(R.id.action_menu_delete));
        tap(lastAlert(), -1);
        backToList(view, null);
        assertEquals(List.of("My first D-Day D-Day", "Trip D-10"), rows());
    }

    /** Tapping the row's alert opens its editor, from a start and while the app runs (the list's own edit path is in J4). */
    @Test
    public void j7AlertOpensTheEditorWhichChangesEveryFieldAndReturnsTheAlarm() {
        long id = insert("1060", "Past", today.minusDays(10), 1, 1);
        // Fires the receiver with the row id as ALARM_DBID. The notification it posts under id 2
        // holds the intent a tap would send.
        new DDayAlarmReceiver().onReceive(app, new Intent().putExtra("ALARM_DBID", (int) id));
        assertEquals(6, DDayAlarmReceiver.findTypeIndex("1060")); // the type's icon is looked up by its code
        assertEquals(6, NotificationHelper.getTypeCodeIndex(app, "1060"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Intent tapped = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
        start(tapped, false);
        // A cold start from that intent makes the list start a screen with the row id. A second
        // tap through newIntent while the app runs must do the same.
        assertEquals(id, shadowOf(main.get()).getNextStartedActivity().getIntExtra("INTENT_DDAY_ID", 0));
        main.newIntent(tapped); // tapped again while the app runs
        idle();
        assertEquals(id, shadowOf(main.get()).peekNextStartedActivity().getIntExtra("INTENT_DDAY_ID", 0));
        EditDDayActivity edit = open(main.get(), EditDDayActivity.class);

        // a photo picked, then removed in the same session, is gone
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is served at a content URI, so the photo result has real image bytes
        // behind it.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/photo/1");
        shadowOf(edit.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        edit.findViewById(R.id.button_add_dday_select_photo).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        // Removing the photo straight after picking it must leave IMAGE_SRC empty in the saved
        // row.
        click(edit, R.id.button_add_dday_remove_photo);

        pick(edit, R.id.ll_select_dday_type, 1); // anniversary (1010)
        // An anniversary three years back, whose next date falls 20 days from today.
        LocalDate date = today.plusDays(20).minusYears(3);
        if (date.getMonthOfYear() == 2 && date.getDayOfMonth() == 28) date = date.minusDays(1); // no clamped 29 Feb
        pickDate(edit, R.id.ll_select_dday_date, date);
        pick(edit, R.id.ll_select_dday_display, 1); // W
        click(edit, R.id.ll_select_dday_position);
        MaterialDialog positions = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Only index 0, the notification position, is selected, so IS_NOTIFICATION stays Y and
        // IS_WIDGET becomes N.
        positions.setSelectedIndices(new Integer[]{0});
        positions.getActionButton(DialogAction.POSITIVE).performClick(); // notification only
        ((CheckBox) edit.findViewById(R.id.checkbox_add_dday_addsub_alert)).setChecked(true);
        pick(edit, R.id.ll_select_dday_add_sub_title_time, 5); // 24 h
        dictate(edit, R.id.button_add_dday_memo_voice_input, "me");
        dictate(edit, R.id.button_add_dday_memo_voice_input, "mo");
        type(edit, R.id.et_add_dday_title, " ");
        save(edit); // an empty title is refused
        // The toast and the stored title are checked together. The refusal shows
        // set_dday_item_type, and the table still holds Past.
        assertEquals(app.getString(R.string.set_dday_item_type) + " Past", ShadowToast.getTextOfLatestToast() + " " + column(id, "DDAY_TITLE"));
        type(edit, R.id.et_add_dday_title, "Wedding");
        save(edit);

        Intent result = shadowOf(edit).getResultIntent();
        // The expected alarm is the anniversary moved into the year of today plus 20 days, at the
        // start of that day, minus the 24 hour pre-alert. For example, a stored 2022/06/10 with
        // today plus 20 in 2025 gives local midnight of 2025/06/09.
        long alarm = date.withYear(today.plusDays(20).getYear()).toDateTimeAtStartOfDay().minusHours(24).getMillis();
        assertEquals(id + " Y " + alarm, result.getIntExtra("ALARM_DBID", 0) + " " + result.getStringExtra("ALARM_ISRUN")
                + " " + result.getStringExtra("ALARM_DATETIME"));
        String[] expected = {"TYPE_CODE", "1010", "DDAY_TITLE", "Wedding", "DDAY_DATE", date.toString("yyyy/MM/dd"), "DDAY_DISPLAY", "W",
                "IS_NOTIFICATION", "Y", "IS_WIDGET", "N", "IS_ALERT", "Y", "PRE_ALERT_TIME", "24", "DDAY_MEMO", "memo", "IMAGE_SRC", ""};
        // Each column is checked with its own name as the assertion message. The memo is "me" and
        // "mo" joined into memo.
        for (int i = 0; i < expected.length; i += 2) assertEquals(expected[i], expected[i + 1], column(id, expected[i]));
    }

    /** The photo picker stops the editor: back on it, what was typed before is still there. */
    @Test
    public void j7EditKeepsUnsavedFieldsAcrossThePhotoPicker() {
        long id = insert("1000", "Past", today.minusDays(10), 1, 1);
        ActivityController<EditDDayActivity> editor = Robolectric.buildActivity(EditDDayActivity.class,
                new Intent(app, EditDDayActivity.class).putExtra("INTENT_DDAY_ID", (int) id)).setup();
        idle();
        EditDDayActivity edit = editor.get();
        type(edit, R.id.et_add_dday_title, "Exam");
        click(edit, R.id.button_add_dday_select_photo);
        // Pause, stop, restart and resume stand for leaving for the photo picker and coming back
        // with no photo. The typed title Exam must survive and be what save writes.
        editor.pause().stop().restart().resume(); // the picker closed without a photo
        idle();
        save(edit);
        assertEquals("Exam", column(id, "DDAY_TITLE"));
    }

    @Test
    public void j9CalendarsOpenOnTheirDate() {
        start(null, false);
        // a milestone row of the view screen: gap +1 day of 2025/01/01
        long id = insert("1000", "New year", new LocalDate(2025, 1, 1), 1, 1);
        Intent intent = new Intent(app, ViewDDayActivity.class).putExtra("INTENT_DDAY_ID", (int) id).putExtra("INTENT_REFER", 1);
        ViewDDayActivity view = Robolectric.buildActivity(ViewDDayActivity.class, intent).setup().get();
        idle();
        ((ListView) view.findViewById(android.R.id.list)).performItemClick(null, 7, 0);
        CalendarViewActivity picker = open(view, CalendarViewActivity.class);
        assertEquals(new LocalDate(2025, 1, 2).toDate(), ((CalendarPickerView) picker.findViewById(R.id.calendar_datepicker)).getSelectedDate());
        // The close button finishes the calendar screen.
        picker.findViewById(R.id.btnClose).performClick();
        assertTrue(picker.isFinishing());
    }
}
