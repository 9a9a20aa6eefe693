package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import com.tordaro.smartdday.Host;
import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.BackupGuideDialogActivity;
import com.tordaro.smartdday.activities.GetFileActivity;
import com.tordaro.smartdday.activities.PutFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dday.DbManager;
import app.date.StorageDirs;
import dday.model.LabelItem;

@RunWith(RobolectricTestRunner.class)
public class BackupFragmentTest {

    /** The system document picker's side: a provider serving the files of one folder. */
    public static class Docs extends ContentProvider {
        /**
         * Folder whose files the provider serves. setUp replaces it with a fresh temporary
         * directory before every test, so documents never carry over from one test to the next.
         */
        static File dir;
        /**
         * Every descriptor openFile handed out, in order, so a test can check afterwards that each
         * one was closed. A name that cannot be opened throws before the add, so it never appears
         * here.
         */
        static List<ParcelFileDescriptor> opened;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }

        /**
         * Opens the file of the same name inside dir with the requested mode, so a read returns
         * what a test wrote there and a write lands there. For a read of a name with no file
         * behind it, ParcelFileDescriptor.open throws FileNotFoundException and nothing is
         * recorded.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
            opened.add(pfd);
            return pfd;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Set by openBackupScreen, so every test that uses these three fields calls it first.
     */
    MainActivity activity;
    BackupFragment fragment;
    /**
     * The app's backup folder as StorageDirs reports it. Backups are made, imported into and
     * deleted from this folder.
     */
    File backups;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        // Reports external storage as mounted before any activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Docs.dir = Files.createTempDirectory("docs").toFile();
        Docs.opened = new ArrayList<>();
        Robolectric.setupContentProvider(Docs.class, "test.docs");
        // a recent worker run: no background worker opens the database beside these tests
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("PREFERENCE_DDAY_WORK_RUN_DATE", System.currentTimeMillis()).commit();
    }

    private ActivityController<MainActivity> openBackupScreen() {
        // setup() takes the activity through create, start and resume before the drawer is used.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        backups = new File(StorageDirs.getBackupDir(activity));
        // Reaches the backup screen the way a tap on the drawer's backup item would.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_backup));
        // Runs the fragment transaction that the navigation queued, so the fragment is in the
        // content frame before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (BackupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return controller;
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds in all. The main looper is idled
     * each round so results posted back from other threads are delivered before the condition is
     * checked. If the condition never holds, the test fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Idles first, so a dialog whose show() is still queued is the one returned.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Confirms whatever alert dialog is newest by pressing its positive button.
     */
    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The system's document picker, answering the action. */
    private void installPicker(String action) throws Exception {
        ComponentName picker = new ComponentName("test.picker", "test.picker.Picker");
        // Registers an activity that resolves the picker action, so the intent the screen sends
        // has a target. Robolectric records that start instead of launching anything, and tests
        // read it back with getNextStartedActivityForResult.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        // The filter matches only with the default and openable categories and a wildcard type,
        // the shape of a document request.
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** Clicks the row of the backup list that shows name. */
    private void clickRow(String name) {
        ListView list = fragment.getListView();
        // Assumes the list's positions follow fragment.fileNames, so the click reaches the row
        // showing that name whatever order the names are in.
        int pos = Arrays.asList(fragment.fileNames).indexOf(name);
        list.performItemClick(null, pos, pos);
    }

    /**
     * Reads titles straight from the table in _id order, without any screen involved, so the
     * database can be compared before and after a restore.
     */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        try (Cursor c = DbManager.getInstance(activity).fetchRawQuery("test", "select DDAY_TITLE from tb_my_dday_item order by _id", null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /**
     * Inserts one minimal D-Day row. The four flags are set to N and the three text columns to
     * empty strings, so no listed column is left unset.
     */
    private void addRow(String title) {
        ContentValues cv = new ContentValues();
        cv.put("TYPE_CODE", "1000");
        cv.put("DDAY_TITLE", title);
        cv.put("DDAY_DATE", "2030/01/01");
        cv.put("DDAY_DISPLAY", "D");
        cv.put("IS_USE", "Y");
        for (String flag : new String[]{"IS_NOTIFICATION", "IS_WIDGET", "IS_LOCK_SCREEN", "IS_ALERT"}) cv.put(flag, "N");
        for (String empty : new String[]{"ICON_CODE", "IMAGE_SRC", "DDAY_MEMO"}) cv.put(empty, "");
        DbManager.getInstance(activity).insertRow("test", "tb_my_dday_item", cv);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Writes text as the whole file, replacing any existing one, and returns the file so the
     * caller can use its name.
     */
    private File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void backupThenRestoreBringsBackTheRowsOfTheBackup() throws Exception {
        openBackupScreen();
        addRow("kept");
        List<String> before = titles();

        // The backup button asks for confirmation first. ok() accepts it, and completion is
        // awaited through the success toast.
        fragment.requireView().findViewById(R.id.btnBackup).performClick();
        ok();
        waitFor(() -> activity.getString(R.string.backup_success).equals(toast()));
        // Exactly one file must exist afterwards, named DDAY_ plus eight digits, an underscore,
        // six digits and .db, e.g. DDAY_20250131_094500.db.
        String[] made = backups.list();
        assertEquals(1, made.length);
        assertTrue(made[0], made[0].matches("DDAY_\\d{8}_\\d{6}\\.db"));

        // A row added after the backup is what the restore must undo: titles now has one more
        // entry than before.
        addRow("added later");
        assertEquals(before.size() + 1, titles().size());

        // Clears the backup's success toast, so the wait below can only be satisfied by the
        // restore's toast.
        ShadowToast.reset();
        clickRow(made[0]);
        // the third label is Restore, and choosing it restores
        LabelItem label = (LabelItem) shadowOf(dialog()).getAdapter().getItem(2);
        assertEquals(activity.getString(R.string.restore).toUpperCase(), label.label);
        // Picking the restore label only opens its confirmation; the restore starts after ok().
        shadowOf(dialog()).clickOnItem(2);
        ok();
        waitFor(() -> activity.getString(R.string.backup_success).equals(toast()));
        // After the restore the titles equal those taken before the backup: "added later" is gone
        // and "kept" is still there.
        assertEquals(before, titles());

        // the D-Day list shows the rows of the backup again
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_dday));
        // Both sides are compared sorted, because shownTitles sorts what it reads. The check is
        // about which rows show, not their on-screen order.
        List<String> expected = new ArrayList<>(before);
        Collections.sort(expected);
        waitFor(() -> expected.equals(shownTitles()));
    }

    /**
     * Inflates every row of the current list fragment's adapter and reads its title view. While
     * the adapter is still unset the result is empty, so waitFor keeps polling until the loaded
     * rows appear.
     */
    private List<String> shownTitles() {
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.list_item_dday_title)).getText().toString());
        }
        Collections.sort(out);
        return out;
    }

    @Test
    public void aFailedBackupLeavesNoErrorForTheNextOne() throws Exception {
        openBackupScreen();
        // Moving the database file aside makes the next backup fail. Any toast other than the
        // success message passes.
        File db = activity.getDatabasePath("SmartDDay.db");
        File away = new File(db.getPath() + ".away");
        assertTrue(db.renameTo(away));
        ShadowToast.reset();
        fragment.requireView().findViewById(R.id.btnBackup).performClick();
        ok();
        waitFor(() -> toast() != null);
        assertFalse(activity.getString(R.string.backup_success).equals(toast()));

        // Puts the database back and backs up again on the same fragment. The success toast shows
        // that the earlier failure left nothing behind that blocks a new run.
        assertTrue(away.renameTo(db));
        ShadowToast.reset();
        fragment.requireView().findViewById(R.id.btnBackup).performClick();
        ok();
        waitFor(() -> toast() != null);
        assertEquals(activity.getString(R.string.backup_success), toast());
    }

    @Test
    public void autoBackupWritesItsFileOnPauseWhenSwitchedOn() throws Exception {
        ActivityController<MainActivity> controller = openBackupScreen();
        File auto = new File(backups, "AUTO_BACKUP_DDAY.db");
        // With the preference off, pausing must not produce AUTO_BACKUP_DDAY.db. The sleep and
        // idle give any write started by the pause time to show up before the file is checked.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREFERENCE_AUTO_BACKUP", false).commit();
        controller.pause();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auto.exists());

        // Resumes first, so the next pause is a real lifecycle transition.
        controller.resume();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREFERENCE_AUTO_BACKUP", true).commit();
        controller.pause();
        File db = activity.getDatabasePath("SmartDDay.db");
        // Waits until the auto backup has the database's length, then compares the bytes, so a
        // half-written copy cannot pass.
        waitFor(() -> auto.length() == db.length());
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(auto.toPath()));
    }

    @Test
    public void exportWritesTheChosenBackupIntoThePickedDocument() throws Exception {
        openBackupScreen();
        // Two backups exist, so the export must send the clicked one rather than merely the first
        // or only one.
        write(backups, "DDAY_20240101_000000.db", "first backup");
        File chosen = write(backups, "DDAY_20250101_000000.db", "chosen backup");
        // onResume is called so the fragment's list includes the files just written.
        fragment.onResume();

        clickRow(chosen.getName());
        shadowOf(dialog()).clickOnItem(0); // Send to
        // The file's action dialog starts PutFileActivity. The test then builds that screen from
        // the same intent, so it receives whatever extras the fragment put on it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PutFileActivity.class.getName(), started.getComponent().getClassName());
        PutFileActivity put = Robolectric.buildActivity(PutFileActivity.class, started).setup().get();

        installPicker(Intent.ACTION_CREATE_DOCUMENT);
        // Drops starts recorded so far, so the next one read is the document request made by the
        // OK button.
        shadowOf(put).clearNextStartedActivities();
        put.findViewById(R.id.OkButton).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(put).getNextStartedActivityForResult();
        // The create-document request proposes the backup's own file name as the title.
        assertEquals(chosen.getName(), asked.intent.getStringExtra(Intent.EXTRA_TITLE));
        // Answers as a picker would, with a URI that Docs maps to exported.db in its temporary
        // folder.
        shadowOf(put).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.docs/exported.db")));
        shadowOf(Looper.getMainLooper()).idle();

        // The picked document holds the chosen backup's bytes rather than the other backup's, and
        // the status text shows the success message.
        assertEquals("chosen backup", new String(Files.readAllBytes(new File(Docs.dir, "exported.db").toPath())));
        assertEquals(put.getString(R.string.txt_data_successfully_backup),
                ((TextView) put.findViewById(R.id.TextView_putfile_status)).getText().toString());
    }

    /** Picks the document name in GetFileActivity and waits for its status text. */
    private String pick(GetFileActivity get, String name) throws Exception {
        // The status is cleared first, so the wait below sees this pick's result and not the
        // previous pick's text.
        TextView status = get.findViewById(R.id.status_tv);
        status.setText("");
        // Clears earlier starts, so the request read after the click is the one this click made.
        shadowOf(get).clearNextStartedActivities();
        get.findViewById(R.id.file_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(get).getNextStartedActivityForResult();
        shadowOf(get).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.docs/" + name)));
        waitFor(() -> status.getText().length() > 0);
        return status.getText().toString();
    }

    @Test
    public void importCopiesAPickedBackupIntoTheBackupFolderAndRefusesOtherFiles() throws Exception {
        openBackupScreen();
        // Activity menu item 1009 starts GetFileActivity. The recorded intent is taken and the
        // screen is built from it.
        shadowOf(activity).clickMenuItem(1009);
        Intent started = shadowOf(activity).getNextStartedActivity();
        GetFileActivity get = Robolectric.buildActivity(GetFileActivity.class, started).setup().get();
        installPicker(Intent.ACTION_OPEN_DOCUMENT);

        // Three picks follow. A DDAY_ file present in the provider folder is copied into the
        // backup folder with its bytes intact.
        write(Docs.dir, "DDAY_20240101_000000.db", "saved elsewhere");
        assertEquals(get.getString(R.string.getfile_copied), pick(get, "DDAY_20240101_000000.db"));
        assertEquals("saved elsewhere", new String(Files.readAllBytes(new File(backups, "DDAY_20240101_000000.db").toPath())));

        write(Docs.dir, "notes.txt", "not a backup");
        // A text file, opened through the provider, is refused with the wrong-file message.
        // missing.db, which has no file in Docs.dir, fails the copy. After both, the backup folder
        // still holds only the one copied file.
        assertEquals(get.getString(R.string.getfile_wrong_file), pick(get, "notes.txt"));
        assertEquals(get.getString(R.string.getfile_copy_failed), pick(get, "missing.db"));
        assertEquals(Arrays.asList("DDAY_20240101_000000.db"), Arrays.asList(backups.list()));

        // each picked document is closed again, copied or refused
        assertEquals(2, Docs.opened.size());
        // Only two descriptors were ever opened, for the copied backup and for notes.txt, because
        // missing.db threw inside openFile. Each of them must be invalid afterwards.
        for (ParcelFileDescriptor pfd : Docs.opened) assertFalse(pfd.getFileDescriptor().valid());
    }

    @Test
    public void deletesOneThenTheSelectedThenAll() throws Exception {
        openBackupScreen();
        // Four deletable .db files plus keep.bin and notes.txt, each file holding its own name as
        // text.
        for (String name : new String[]{"a.db", "b.db", "c.db", "d.db", "keep.bin", "notes.txt"}) {
            write(backups, name, name);
        }
        fragment.onResume();

        // Clicking notes.txt must show the only_sdday toast.
        clickRow("notes.txt");
        assertEquals(activity.getString(R.string.only_sdday), toast());

        clickRow("a.db");
        shadowOf(dialog()).clickOnItem(1); // Delete
        // Deleting from the row's action dialog removes the file at once, with no confirmation
        // step.
        assertFalse(new File(backups, "a.db").exists());

        ListView list = fragment.getListView();
        for (String name : new String[]{"b.db", "c.db"}) {
            int pos = Arrays.asList(fragment.fileNames).indexOf(name);
            // Row views are inflated fresh through the adapter, and their check boxes are clicked
            // to select b.db and c.db.
            list.getAdapter().getView(pos, null, list).findViewById(R.id.cb01).performClick();
        }
        fragment.requireView().findViewById(R.id.deleteSelected).performClick();
        ok();
        shadowOf(Looper.getMainLooper()).idle();
        // After the selection is deleted, the fragment's names lose b.db and c.db, and the rest
        // keep the order shown.
        assertEquals(Arrays.asList("d.db", "keep.bin", "notes.txt"), Arrays.asList(fragment.fileNames));

        // Activity menu item 2 deletes all. After confirming, keep.bin is the only file left, so
        // d.db and notes.txt are removed along with the rest.
        shadowOf(activity).clickMenuItem(2);
        ok();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("keep.bin"), Arrays.asList(backups.list()));
    }

    @Test
    public void helpShowsItsDialogAndTheGuideOpensAndCloses() {
        openBackupScreen();
        // Help shows an alert whose message is help_connect_internet. The guide button starts
        // BackupGuideDialogActivity, which finishes when its dismiss button is clicked.
        fragment.requireView().findViewById(R.id.btnHelp).performClick();
        assertEquals(activity.getString(R.string.help_connect_internet), shadowOf(dialog()).getMessage().toString());

        fragment.requireView().findViewById(R.id.btnBackupGuide).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        BackupGuideDialogActivity guide = Robolectric.buildActivity(BackupGuideDialogActivity.class, started).setup().get();
        guide.findViewById(R.id.btnDismiss).performClick();
        assertTrue(guide.isFinishing());
    }
}
