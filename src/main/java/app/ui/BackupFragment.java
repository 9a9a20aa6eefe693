/*
 * Shows the app's backup folder as a checkable list and lets the user create, restore, send and
 * delete backup copies of the database, with a banner ad below. Each resume, swipe refresh,
 * refresh button or finished task goes through refreshList. It lists the folder, sorts the names
 * case-insensitively, fills parallel per-file arrays indexed by row position, and installs a new
 * BackupListAdapter, which resets checkedPositions. Row clicks open an action dialog for names
 * containing .db, and checked rows feed the delete-selected flow, which reads fileNames at the
 * stored positions. Backup and restore copy the database file on an RxJava IO thread and report
 * back on the main thread through the shared errorMessage and taskSucceeded fields.
 */
package app.ui;

import app.date.AppLinks;
import app.date.CommonUtils;
import app.date.ConsentManager;
import app.date.Logger;
import app.date.StorageDirs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.BackupGuideDialogActivity;
import com.tordaro.smartdday.activities.GetFileActivity;
import com.tordaro.smartdday.activities.PutFileActivity;

import dday.model.LabelItem;

import worker.WorkScheduler;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Serves as the click listener for every button and text view wired in onViewCreated, and as the
 * swipe-refresh listener; onClick throws for any view id it does not list.
 */
public class BackupFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "BackupFragment";
    /**
     * Shared-preferences key for the auto-backup flag; it is read with a default of true in
     * onCreate and each time the options menu is built, and written by the checkable menu item.
     */
    private static final String PREF_AUTO_BACKUP = "PREFERENCE_AUTO_BACKUP";
    ListView listView;
    SwipeRefreshLayout swipeRefresh;
    String backupDirPath;
    private FrameLayout adContainer;
    private AdView adView;
    private ConsentManager consent;

    /**
     * Raw list of Integer row positions whose check boxes are ticked, kept free of duplicates by
     * onItemChecked. Each new BackupListAdapter replaces it with an empty list, so it is null
     * until the first refreshList builds an adapter.
     */
    ArrayList checkedPositions;

    /**
     * Listing of the backup folder from the last refreshList, sorted in place; null when storage
     * is not mounted or the folder cannot be listed.
     */
    String[] fileList = null;

    /**
     * fileNames through permissions are parallel arrays with one slot per entry of fileList,
     * rebuilt together by refreshList, so index i in each describes list row i; when a refresh
     * gets no listing they keep their previous contents.
     */
    String[] fileNames;
    String[] details;
    String[] flags;
    Drawable[] icons;
    String[] modifiedDates;
    String[] sizes;
    String[] permissions;

    boolean autoBackup;
    /**
     * errorMessage and taskSucceeded carry a task's outcome from doBackgroundWork on the IO thread
     * to onTaskFinished on the main thread; errorMessage is cleared at the start of each task and
     * set only when the work throws.
     */
    String errorMessage = null;
    boolean taskSucceeded = false;
    /**
     * Subscription of the latest backup or restore, disposed by onTaskFinished once its result has
     * been handled.
     */
    Disposable task;
    /**
     * Scroll position saved in onPause and reapplied at the end of refreshList; firstVisibleTop is
     * measured from the list's top padding, so it is zero or negative when the first row is partly
     * scrolled off.
     */
    int firstVisible = 0;
    int firstVisibleTop = 0;
    SharedPreferences preferences;
    /**
     * Entry count of the last non-null listing; the delete-all menu item opens its dialog only
     * while this is above zero.
     */
    int fileCount;
    View currentView;
    /**
     * Adapter for the per-file action dialog; its row order of send, delete, restore must match
     * the which values 0, 1 and 2 handled in onFileActionSelected.
     */
    ListAdapter optionsAdapter;

    /**
     * Loads the auto-backup flag, builds the file action adapter, creates the storage folders and
     * gets the consent manager. preferences and optionsAdapter must be ready here because
     * setupMenu and onListItemClick use them later without null checks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.logInfo(TAG, "DDAY", "onCreate()");
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        autoBackup = preferences.getBoolean(PREF_AUTO_BACKUP, true);

        // Labels are upper-cased, and each entry's array index becomes the which value the dialog
        // passes to its click handler.
        LabelItem[] optionLabels = {
            new LabelItem(getString(R.string.pref_summary_send_to).toUpperCase(), R.drawable.ic_dialog_view),
            new LabelItem(getString(R.string.delete).toUpperCase(), R.drawable.baseline_delete_24),
            new LabelItem(getString(R.string.restore).toUpperCase(), R.drawable.baseline_restore_24),
        };

        optionsAdapter = new ArrayAdapter<LabelItem>(requireContext(), R.layout.image_dialog_layout, optionLabels) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                ViewHolder holder;
                LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.image_dialog_layout, null);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.item_icon);
                    holder.label = convertView.findViewById(R.id.item_text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Text and icon resource both come from the captured optionLabels array at the
                // same position.
                holder.label.setText(optionLabels[position].label);
                holder.icon.setImageResource(optionLabels[position].id);
                return convertView;
            }

            class ViewHolder {
                ImageView icon;
                TextView label;
            }
        };

        // Create the app directories when external storage is mounted.
        try {
            // Folders are only created when the state is exactly MEDIA_MOUNTED. A false mkdirs
            // result only skips the log line, and the later folders are still attempted; an
            // exception skips the remaining folders and is logged.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File baseDir = new File(StorageDirs.getAppDir(requireContext()));
                if (!baseDir.exists()) {
                    if (baseDir.mkdirs()) {
                        Logger.logInfo(TAG, "DDAY", "baseDir.mkdirs() runs");
                    }
                }
                File tempDir = new File(StorageDirs.getTmpDir(requireContext()));
                if (!tempDir.exists()) {
                    if (tempDir.mkdirs()) {
                        Logger.logInfo(TAG, "DDAY", "tempDir.mkdirs() runs");
                    }
                }
                File fileDir = new File(StorageDirs.getImgDir(requireContext()));
                if (!fileDir.exists()) {
                    if (fileDir.mkdirs()) {
                        Logger.logInfo(TAG, "DDAY", "fileDir.mkdirs() runs");
                    }
                }
                File backupDir = new File(StorageDirs.getBackupDir(requireContext()));
                if (!backupDir.exists()) {
                    if (backupDir.mkdirs()) {
                        Logger.logInfo(TAG, "DDAY", "backupDir.mkdirs() runs");
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }

        // Kept for loadConsentAndBanner, which asks it whether a banner may be requested.
        consent = ConsentManager.getInstance(requireContext());
        Logger.logInfo(TAG, "DDAY", "onCreate() ADS UMP SDK:isGDPR()->" + consent.isGdprApplies(requireContext()));
        Logger.logInfo(TAG, "DDAY", "onCreate() ADS UMP SDK:canRequestAds()->" + consent.canRequestAds());
        Logger.logInfo(TAG, "DDAY", "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + consent.isPrivacyOptionsRequired());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(TAG, "DDAY", "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.backup, container, false);
    }

    /**
     * Button event handlers.
     */

    @Override
    public void onClick(View view) {
        // Dispatches by view id, and every case ends in break. An id with no case throws
        // IllegalStateException, so any new view given this listener needs its own case.
        switch (view.getId()) {
            case R.id.btnBackup: { // 백업 시작(큰 버튼)
                // A backup starts only after the user confirms; onBackupConfirmed launches the
                // copy task.
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.ic_menu_save)
                        .setTitle(getString(R.string.pref_title_backup))
                        .setMessage(getString(R.string.confirmBackup))
                        .setPositiveButton(android.R.string.ok, this::onBackupConfirmed)
                        // Just close the window.
                        .setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
                        .show();
                break;
            }
            case R.id.btnHelp: { // 도움말 보기(Help)
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.ic_info_24dp_blue)
                        .setTitle(getString(R.string.help))
                        .setMessage(getString(R.string.help_connect_internet))
                        .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                        .show();
                break;
            }
            case R.id.btnBackupGuide:   //백업/복구 도움말
                startActivity(new Intent(getActivity(), BackupGuideDialogActivity.class));
                break;
            // displayFolder and txtHelp are registered in onViewCreated, but clicking them does
            // nothing.
            case R.id.displayFolder:
            case R.id.txtHelp:
                break;
            case R.id.deleteSelected:// DELETE SELECTED
                // Any exception from the delete-selected flow is logged here instead of escaping
                // the click handler.
                try {
                    onDeleteSelectedClick();
                } catch (Exception e) {
                    Logger.logError(TAG, "DDAY", e);
                }
                break;
            case R.id.refreshList:// REFRESH LIST
                // Calls onResume directly, which reruns super.onResume, the title and navigation
                // update, refreshList and adView.resume outside the normal lifecycle.
                onResume();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    private void onBackupConfirmed(DialogInterface dialog, int whichButton) {
        // The empty strings stand for the unused argument and a file name that backup does not
        // need, because exportDatabase builds its own timestamped name.
        runBackgroundTask("BACKUP", "", "");
        dialog.dismiss();
    }

    /**
     * Lists the files in the backup folder, or null when external storage is not mounted.
     */
    public String[] listBackupFiles() {
        // Stays null when storage is not mounted; File.list also returns null when the path is not
        // a readable directory.
        String[] fileListFetched = null;

        if (Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)) {
            // The stored path ends with "/" followed by File.separator, which on Android gives two
            // slashes; java.io.File collapses them when listing. The names returned are unsorted
            // and can include any extension or subfolder.
            backupDirPath = StorageDirs.getBackupDir(getActivity()) + "/" + File.separator;
            fileListFetched = new File(backupDirPath).list();   //listing db files
        }
        return fileListFetched;
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "DDAY", "onDestroy()");
        // Destroy the AdView.
        try {
            // The banner is destroyed before the fragment goes away; exceptions from the ad view
            // are swallowed so super.onDestroy still runs.
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.logInfo(TAG, "DDAY", "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.logInfo(TAG, "DDAY", "onDetach()");
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Looks up the row's name and icon by position. While only the empty-folder placeholder is
        // shown, fileNames has length zero, so the lookup throws ArrayIndexOutOfBoundsException,
        // which is logged and nothing opens.
        try {
            Logger.logInfo(TAG, "DDAY", "onListItemClick() - position:" + position + ",id:" + id);
            final String fileName = fileNames[position];
            Logger.logInfo(TAG, "DDAY", "onListItemClick() - fileName:" + fileName);
            final Drawable fileIcon = icons[position];

            if (fileName != null) {
                // The match is a case-insensitive substring test, so backup.DB and notes.db.txt
                // both open the action dialog; any other name only shows a toast.
                if (fileName.toLowerCase().contains(".db")) {
                    // The dialog's which value follows optionsAdapter order and is forwarded
                    // together with the chosen file name.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(fileName)
                            .setIcon(fileIcon)
                            .setAdapter(optionsAdapter, (dialog, which) -> onFileActionSelected(fileName, dialog, which))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.only_sdday), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.logError(TAG, "DDAY", e);
        } catch (NullPointerException e) {
            Logger.logError(TAG, "DDAY", e);
        }
    }

    private void onFileActionSelected(String fileName, DialogInterface dialog, int which) {
        // which 0 sends, 1 deletes immediately and 2 asks again before restoring; any other value
        // does nothing.
        switch (which) {
            case 2: { // 복구
                // Restoring overwrites the live database, so it needs a second confirmation that
                // back or an outside touch cannot dismiss; only OK starts the task.
                AlertDialog restoreDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.restore_warning)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialogInterface, __) -> onRestoreConfirmed(fileName, dialogInterface, __))
                        .setNegativeButton(android.R.string.cancel, (dialogInterface, __) -> dialogInterface.cancel())
                        .create();
                restoreDialog.setTitle(R.string.restore_file);
                restoreDialog.setIcon(R.drawable.h_restore);
                restoreDialog.show();
                break;
            }
            case 1: // 삭제
                // Deletes without a further prompt, then calls onResume so the row disappears and
                // the adapter rebuild clears the selection.
                boolean deleted = new File(StorageDirs.getBackupDir(getActivity()) + "/" + fileName).delete();
                if (deleted) {
                    Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "An error occurred while deleting.", Toast.LENGTH_SHORT).show();
                }
                onResume();
                break;
            case 0: //보내기
                Intent intentPutFile = new Intent(requireContext(), PutFileActivity.class);
                // Only the bare file name goes under INTENT_FILE_NAME; no folder path is sent from
                // here.
                intentPutFile.putExtra("INTENT_FILE_NAME", fileName);
                startActivity(intentPutFile);

                break;
            default:
                break;
        }
    }

    private void onRestoreConfirmed(String fileName, DialogInterface dialogInterface, int which) {
        // The which value is ignored; importDatabase resolves the name against the backup folder
        // itself.
        runBackgroundTask("RESTORE", "", fileName);     // BackupRestore processing
    }

    private void showDeleteAllDialog() {
        // Not cancelable by back or an outside touch, so only Yes or No closes it.
        AlertDialog deleteAllDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.do_delete_all))
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> onDeleteAllConfirmed(dialog, which))
                .setNegativeButton("No", (dialog, which) -> dialog.cancel())
                .create();
        deleteAllDialog.setTitle(getString(R.string.all_file_del));
        deleteAllDialog.setIcon(android.R.drawable.ic_dialog_alert);
        deleteAllDialog.show();
    }

    /**
     * Deletes every backup-folder file whose name ends in .txt or .db, matched case-sensitively,
     * so a name such as BACKUP.DB stays. The refresh afterwards brings fileCount and the rows in
     * line with the folder.
     */
    private void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        // *.txt
        deleteFilesEndingWith(StorageDirs.getBackupDir(getActivity()) + "/", ".txt");   //get BACKUP folder
        // *.db
        deleteFilesEndingWith(StorageDirs.getBackupDir(getActivity()) + "/", ".db");    //get BACKUP folder
        onResume();
        Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
        onResume();
    }

    private void onDeleteSelectedClick() {
        // checkedPositions is null before the first adapter exists, and that case is handled the
        // same as an empty selection.
        if (checkedPositions == null || checkedPositions.isEmpty()) {
            Toast.makeText(getActivity(), R.string.no_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        // selectedPositions is the same list object as checkedPositions, not a copy.
        var selectedPositions = checkedPositions;

        // The lambda keeps the list reference, and the positions are read only when OK is pressed.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> deleteCheckedBackups(selectedPositions, dialog, which);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_info)
                .setMessage(R.string.do_delete_selected)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Deletes the file at each checked position, and a failure or exception for one entry does not
     * stop the loop. allDeleted becomes false only when File.delete returns false, while an
     * exception is only logged. Example: positions [0, 2] with fileNames [a.db, b.db, c.db] delete
     * a.db and c.db.
     */
    private void deleteCheckedBackups(ArrayList selectedPositions, DialogInterface dialog, int whichButton) {
        File f;
        boolean suss;
        boolean allDeleted = true;
        var chkCount = selectedPositions.size();

        for (int i = 0; i < chkCount; i++) {
            try {
                // Positions index fileNames, which refreshList sorted case-insensitively. Both
                // come from the same listing because any refresh clears the selection.
                int itemPosition = (int) checkedPositions.get(i);
                Logger.logInfo(TAG, "BackupFragment", "itemPosition : " + itemPosition);

                String sdcardName = fileNames[itemPosition];

                Logger.logInfo(TAG, "BackupFragment", "fileName : " + sdcardName);
                // Path is the backup folder, a "/" and the stored name, the same form
                // onFileActionSelected uses.
                f = new File(StorageDirs.getBackupDir(getActivity()) + "/" + sdcardName);

                suss = f.delete();
                if (suss) {
                    Logger.logInfo(TAG, "BackupFragment", "f.delete() OK");
                } else {
                    allDeleted = false;
                }
            } catch (Exception e) {
                Logger.logError(TAG, "DDAY", e);
            }
        }
        if (allDeleted) {
            Toast.makeText(getActivity(), getString(R.string.backup_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.backup_failed, Toast.LENGTH_SHORT).show();
        }
        // The refresh builds a new adapter, which empties the selection and hides the button panel
        // again.
        onResume();

    }

    /**
     * Saves the scroll position so the next refreshList can restore it. Example: if row 3 is first
     * and its top is 20 px above the padded top, firstVisible becomes 3 and firstVisibleTop
     * becomes -20.
     */
    @Override
    public void onPause() {
        Logger.logInfo(TAG, "DDAY", "onPause()");
        try {
            // Pauses the banner while the fragment is not in front; exceptions from the ad view
            // are swallowed.
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
        }
        try {
            firstVisible = getListView().getFirstVisiblePosition();
            // Child 0 is the first visible row, not adapter row 0; with no children the offset
            // falls back to 0.
            View v = getListView().getChildAt(0);
            firstVisibleTop = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
            Logger.logInfo(TAG, "DDAY", "onPause() listviewPositionIndex, listviewPositionTop : " + firstVisible + ", " + firstVisibleTop);
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // refreshList runs synchronously on the main thread, so the spinner can be switched off as
        // soon as it returns.
        refreshList();

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        // The cast requires MainActivity as the host; under another host the ClassCastException is
        // logged and the list refresh still runs.
        super.onResume();
        Logger.logInfo(TAG, "DDAY", "onResume()");

        try {
            ((MainActivity) requireContext()).selectTitleAt(1);
            ((MainActivity) requireContext()).checkNavigationItem(3);
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }

        // Every return to this screen rebuilds the list from the folder, so files changed
        // elsewhere show up and the selection is cleared.
        refreshList();

        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.logInfo(TAG, "DDAY", "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.logInfo(TAG, "DDAY", "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.logInfo(TAG, "DDAY", "onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.logInfo(TAG, "DDAY", "onViewCreated()");
        // Wires the menu, swipe refresh, buttons and banner once the view exists; setupMenu relies
        // on getViewLifecycleOwner, which is available from this point.
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        // ------------------------------------------------------------
        // Swipe refresh 당겨서 새로고침 기능
        this.swipeRefresh = requireView().findViewById(R.id.swipeRefresh);
        this.swipeRefresh.setOnRefreshListener(this);

        // android.R.id.list is the id ListFragment looks for when it finds its list in the
        // inflated layout.
        listView = requireView().findViewById(android.R.id.list);

        Button mCreateBackupButton = requireView().findViewById(R.id.btnBackup);
        Button mBackupHelpButton = requireView().findViewById(R.id.btnHelp);
        Button mBackupGuideButton = requireView().findViewById(R.id.btnBackupGuide);
        mCreateBackupButton.setOnClickListener(this);
        mBackupHelpButton.setOnClickListener(this);
        mBackupGuideButton.setOnClickListener(this);


        //------------------------------------------------------------
        // BACKUP/RESTORE PATH + BUTTONS
        ImageView btnDeleteSelected = requireView().findViewById(R.id.deleteSelected);
        ImageView btnRefresh = requireView().findViewById(R.id.refreshList);
        btnDeleteSelected.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        TextView displayFolder = requireView().findViewById(R.id.displayFolder);
        // Shows the absolute backup folder path under the buttons.
        displayFolder.setText(StorageDirs.getBackupDir(requireContext()));
        displayFolder.setOnClickListener(this);
        TextView txtHelp = requireView().findViewById(R.id.txtHelp);
        txtHelp.setOnClickListener(this);

        // ------------------------------------------------------------
        // Initialize the Google Mobile Ads SDK off the main thread
        new Thread(this::initAds).start();

        // 광고 요청에 테스트 기기 식별자 추가
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build());


        // --BANNER 세팅
        adContainer = requireView().findViewById(R.id.adContainer);
        // Load the banner once the container has been laid out
        adContainer.post(() -> loadConsentAndBanner());
    }

    /**
     * s equal to 1 hides the bottom panel and 2 shows it, and any other value does nothing. The
     * view and its animation change only when the panel is not already in the requested state, so
     * repeated calls from check box toggles do not replay it.
     */
    public void setButtonPanelVisible(int s) {
        Logger.logInfo(TAG, "DDAY", "buttonPanelSelect(s) : " + s);

        LinearLayout lv;
        Animation animationShow;
        if (s == 1) {   //hide
            lv = requireView().findViewById(R.id.bottomLayout);
            if (!(lv.getVisibility() == View.GONE)) {
                lv.setVisibility(View.GONE);

                animationShow = AnimationUtils.loadAnimation(getActivity(), R.anim.selectmode_hide); // start animation
                lv.startAnimation(animationShow);

            }
        } else if (s == 2) {  //show
            lv = requireView().findViewById(R.id.bottomLayout);
            if (lv.getVisibility() == View.GONE) {
                lv.setVisibility(View.VISIBLE);
                animationShow = AnimationUtils.loadAnimation(getActivity(), R.anim.selectmode_show); // start animation
                lv.startAnimation(animationShow);
            }
        }
    }

    /**
     * Accepts file names ending with the given extension.
     */
    static class ExtensionFilter implements FilenameFilter {

        /**
         * Matched with String.endsWith, so the test is case-sensitive and an empty extension
         * accepts every name.
         */
        private final String extension;

        public ExtensionFilter(String extension) {
            this.extension = extension;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(extension);
        }
    }

    /**
     * Each matching name is appended straight to dirPath, so dirPath must end with a separator,
     * and onDeleteAllConfirmed passes the backup folder plus "/". Example: dirPath /x/ with ".db"
     * removes /x/a.db but keeps /x/a.db.bak. The results of File.delete are not checked.
     */
    public void deleteFilesEndingWith(String dirPath, String _ext) {
        File f;
        File[] files;

        // 확장자가 xxx인 파일만을 대상으로 거르기 위한 과정
        ExtensionFilter s = new ExtensionFilter(_ext);
        File aDirectory = new File(dirPath);

        // ext를 확장자로 가지는 파일들(filtering file)
        String[] matchingNames = aDirectory.list(s);
        if (matchingNames.length != 0) {
            int fCount = matchingNames.length;

            files = new File[fCount];
            // The loop bound is the count of matching names, and each iteration deletes the file
            // named at the same index.
            for (int i = 0, iEnd = files.length; i < iEnd; i++) {
                String filePathString = dirPath + matchingNames[i];
                f = new File(filePathString);
                f.delete();
            }

        }
    }

    /**
     * Copies SmartDDay.db byte for byte into the backup folder as DDAY_, a yyyyMMdd_HHmmss stamp
     * in the device's local time, and .db. Returns true once the copy completes, or false when the
     * folder is not writable or any step throws. On an exception it also posts a toast to the UI
     * thread, because this method runs on an IO thread.
     */
    private boolean exportDatabase() {
        Logger.logInfo(TAG, "DDAY", "exportDB()");
        try {
            File sd = new File(StorageDirs.getBackupDir(getActivity()));
            File data = Environment.getDataDirectory();

            Logger.logInfo(TAG, "DDAY", "exportDB() - data.toString() : " + data.toString());

            // Second-level precision, so two backups started within the same second get the same
            // name and the later copy overwrites the earlier one.
            String now = DateTime.now().toString("yyyyMMdd_HHmmss");
            Logger.logInfo(TAG, "DDAY", "exportDB() - now : " + now);

            if (sd.canWrite()) {
                String currentDBPath = getActivity().getDatabasePath("SmartDDay.db").getPath();
                String backupDBPath = "DDAY_" + now + ".db";
                Logger.logInfo(TAG, "DDAY", "exportDB() - currentDBPath : " + currentDBPath);
                Logger.logInfo(TAG, "DDAY", "exportDB() - backupDBPath : " + backupDBPath);

                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                // Both channels are closed by try-with-resources even when the copy throws;
                // transferFrom writes src.size() bytes starting at position 0 of the new file.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return true;

            }
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
            requireActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "Backup Failed!", Toast.LENGTH_SHORT).show());
        }
        return false;
    }

    /**
     * Overwrites SmartDDay.db in place with the named file from the backup folder;
     * FileOutputStream truncates the live file before the copy starts. The copy runs only when the
     * backup folder reports canWrite, and any exception is logged and returns false without a
     * toast.
     */
    private boolean importDatabase(String _backFilePath) {
        Logger.logInfo(TAG, "DDAY", "importDB() - _backFilePath : " + _backFilePath);
        try {
            File sd = new File(StorageDirs.getBackupDir(getActivity()));
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                File backupDB = new File(sd, _backFilePath);

                String currentDBPath = getActivity().getDatabasePath("SmartDDay.db").getPath();
                File currentDB = new File(currentDBPath);

                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return true;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }
        return false;
    }

    /**
     * Rebuilds the backup file list.
     * Called from onResume, onRefresh and after a backup/restore.
     */
    private void refreshList() {
        // Must run on the main thread because it replaces the list adapter and may hide the button
        // panel; onTaskFinished calls it from the main-thread observer.
        Logger.logInfo(TAG, "DDAY", "refreshList()");
        ArrayList items = new ArrayList<>();
        fileList = listBackupFiles();   // listing db files / BACKUP folder - String[] fileList
        // Sorting
        try {
            // Sorting keeps row i aligned with fileNames[i] in case-insensitive order, so B.db and
            // a.db are shown as a.db and then B.db. A null listing throws NullPointerException,
            // which is caught so the unmounted placeholder can still be shown below.
            Arrays.sort(fileList, String.CASE_INSENSITIVE_ORDER);
        } catch (NullPointerException e) {
            Logger.logError(TAG, "DDAY", e);
        }

        if (fileList != null) {

            // All seven arrays are reallocated to the listing's length, so row positions map one
            // to one onto their slots.
            fileNames = new String[fileList.length];
            flags = new String[fileList.length];
            modifiedDates = new String[fileList.length];
            icons = new Drawable[fileList.length];
            details = new String[fileList.length];
            sizes = new String[fileList.length];
            permissions = new String[fileList.length];

            for (int i = 0; i < fileList.length; i++) {
                File fl;
                String pathName;
                pathName = StorageDirs.getBackupDir(getActivity()) + "/" + fileList[i];
                Logger.logInfo(TAG, "DDAY", "pathName : " + pathName);

                // fileNames
                try {
                    fileNames[i] = fileList[i];
                    Logger.logInfo(TAG, "DDAY", "arrayJData01[i] : " + fileNames[i]);
                } catch (NullPointerException e) {
                    Logger.logError(TAG, "DDAY", e);
                }

                Logger.logInfo(TAG, "DDAY", "data4 : " + icons[i] + ", data5 : " + details[i] + ", data6 : " + sizes[i]);

                try {
                    // fl is assigned inside the log expression and then reused for the size, date
                    // and permission checks below.
                    Logger.logInfo(TAG, "DDAY", "fileSizeCheck " + (fl = new File(pathName)).length());
                    // Empty files, and paths that no longer exist because length then returns 0,
                    // show "Size : n/a".
                    if (fl.length() > 0) {
                        try {
                            long fileSize = fl.length();
                            Logger.logInfo(TAG, "DDAY", "fileSize " + fileSize);
                            // formatFileSize returns null when the formatter throws, and the row
                            // then shows no size text.
                            sizes[i] = formatFileSize(fileSize);
                        } catch (NumberFormatException | IllegalFormatConversionException e) {
                            sizes[i] = "Size : n/a";
                            Logger.logError(TAG, "DDAY", e);
                        }

                    } else {
                        sizes[i] = "Size : n/a";
                    }

                    // SDATE : Modified Date Data
                    Date lastModDate = new Date(fl.lastModified());
                    String dateString;
                    String language = CommonUtils.getLanguage(getActivity());
                    // The pattern depends on the app language code: ko, en, or any other value.
                    // SimpleDateFormat is built without a locale, so day and month names follow
                    // the device's default locale.
                    if (language.equals("ko")) {
                        dateString = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss").format(lastModDate);
                    } else if (language.equals("en")) {
                        dateString = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss").format(lastModDate);
                    } else {
                        dateString = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss").format(lastModDate);
                    }

                    modifiedDates[i] = dateString;

                    // SPERM : Checking permission
                    String permStr = "";
                    // Builds a three-character flag: "-" then "r" or "-" for read, then "w" or "-"
                    // for write; for example, a readable file that cannot be written gives "-r-".
                    if (fl.canRead()) {
                        permStr = permStr + "-" + "r";
                    } else {
                        permStr = permStr + "-" + "-";
                    }
                    if (fl.canWrite()) {
                        permStr = permStr + "w";
                    } else {
                        permStr = permStr + "-";
                    }
                    permissions[i] = permStr;
                } catch (NullPointerException e) {
                    // After this fallback modifiedDates[i] can still be null if the exception came
                    // before the date was stored.
                    Logger.logError(TAG, "DDAY", e);
                    sizes[i] = "Size : n/a";
                    permissions[i] = "---";
                }

                //icon - assign
                Drawable iconFile;
                Drawable iconDDay = ContextCompat.getDrawable(requireContext(), R.drawable.file_icon_main_1);
                // Each of the three branches assigns the same drawable, so every row gets the same
                // icon whatever its extension.
                if (fileNames[i].toLowerCase().contains(".db")) {
                    iconFile = iconDDay;
                } else if (fileNames[i].toLowerCase().contains(".sqlite")) {
                    iconFile = iconDDay;
                } else {
                    iconFile = iconDDay;
                }
                icons[i] = iconFile;

                flags[i] = "2";
                items.add(new BackupItem
                        (
                                fileNames[i],
                                sizes[i],
                                icons[i],
                                modifiedDates[i],
                                permissions[i]
                        ));
            }
        }

        BackupListAdapter adapter;
        // Storage state is checked again after the listing. When mounted, the rows are the files,
        // or a single placeholder named "NULL" if there are none. When not mounted, the only row
        // is "SDCARD UNMOUNT!". Placeholder rows have no icon and no matching slot in fileNames.
        if (Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)) {
            if (!items.isEmpty()) {
                adapter = new BackupListAdapter(getActivity(), R.layout.backup, items);
                setListAdapter(adapter);
            } else {    // no backup files
                items.add(new BackupItem("NULL", "", null, "", ""));
                adapter = new BackupListAdapter(getActivity(), R.layout.backup, items);
                setListAdapter(adapter);
            }
        } else { // SDCARD UNMOUNTED
            items.add(new BackupItem("SDCARD UNMOUNT!", "", null, "", ""));
            adapter = new BackupListAdapter(getActivity(), R.layout.backup, items);
            setListAdapter(adapter);
        }

        // Counts the loaded files(DB)
        try {
            // When fileList is null the NullPointerException is caught, and fileCount keeps its
            // previous value.
            fileCount = fileList.length;
        } catch (NullPointerException e) {
            Logger.logError(TAG, "DDAY", e);
        }

        // The adapter built above has just replaced checkedPositions with an empty list, so this
        // hides the panel after every refresh.
        if (checkedPositions.isEmpty()) {
            setButtonPanelVisible(1);
        }

        // ListView position & index position
        try {
            Logger.logInfo(TAG, "DDAY", "onPostExecute() listviewPositionIndex, listviewPositionTop : " + firstVisible + "," + firstVisibleTop);
            // Position 0 needs no restore because a fresh adapter starts at the top; any exception
            // here, such as the list not being available, is ignored.
            if (firstVisible > 0) {
                getListView().setSelectionFromTop(firstVisible, firstVisibleTop);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * One row of the backup file list.
     */
    static class BackupItem {

        private final String name;
        private final String size;
        private final String date;
        private final Drawable icon;
        private final String permissions;

        /**
         * Parameters come in the order name, size, icon, date, permissions, which differs from the
         * field order; refreshList passes them in this order.
         */
        public BackupItem(
                String _name,
                String _size,
                Drawable _icon,
                String _date,
                String _permissions
        ) {
            this.name = _name;
            this.size = _size;
            this.date = _date;
            this.icon = _icon;
            this.permissions = _permissions;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public String getDate() {
            return date;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getPermissions() {
            return permissions;
        }
    }

    /**
     * Setting Adapter for List
     */
    private class BackupListAdapter extends ArrayAdapter {

        /**
         * The same list given to super, kept so getView can read each BackupItem by position.
         */
        private final ArrayList items;

        public BackupListAdapter(Context context, int textViewResourceId,
                                 ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            // Every new adapter starts with an empty selection. refreshList builds a new adapter
            // on every path, so after any refresh checkedPositions is empty and its indices can
            // only refer to the latest fileNames order.
            checkedPositions = new ArrayList();
        }

        @NonNull
        @Override
        public View getView(int _position, View convertView, @NonNull ViewGroup parent) {

            currentView = convertView;

            if (currentView == null) {
                LayoutInflater inflater;
                inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                currentView = inflater.inflate(R.layout.backup_list_item, null);
            }

            // Items are read directly from the list passed in, so a placeholder row binds like a
            // file row.
            final BackupItem currentItem = (BackupItem) items.get(_position);
            ImageView iconView;
            if (currentItem != null) {
                TextView name, size, date, perm;
                name = currentView.findViewById(R.id.itemName);
                size = currentView.findViewById(R.id.sizes);
                date = currentView.findViewById(R.id.modifyDates);
                iconView = currentView.findViewById(R.id.itemIcon);
                perm = currentView.findViewById(R.id.perms);

                // checked list Item
                CheckBox cb01 = currentView.findViewById(R.id.cb01);
                if (cb01 != null) {
                    // Each bind replaces the listener, so a recycled check box always reports the
                    // position it currently shows.
                    cb01.setOnCheckedChangeListener((compoundButton, isChecked) -> onItemChecked(_position, compoundButton, isChecked));

                    boolean isCheckedPosition = false;
                    // Linear scan of checkedPositions; the box is checked only when this row's
                    // position is in the list.
                    for (int i = 0; i < checkedPositions.size(); i++) {
                        if ((int) checkedPositions.get(i) == _position) {
                            cb01.setChecked(true);
                            isCheckedPosition = true;
                            break;
                        }
                    }
                    if (!isCheckedPosition) {
                        cb01.setChecked(false);
                    }

                }

                if (name != null) {
                    String itemName = currentItem.getName();
                    // "NULL" is the placeholder name refreshList adds for an empty folder. A real
                    // file with exactly that name renders the same way.
                    if (Objects.equals(itemName, "NULL")) {
                        name.setText(getString(R.string.no_file));
                        name.setSingleLine();
                        name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        name.setSelected(true);
                        iconView.setVisibility(View.GONE);
                        cb01.setVisibility(View.GONE);
                    } else {
                        name.setText(itemName);
                    }
                }


                // Each field is set only if the row layout contains that view.
                if (size != null)
                    size.setText(currentItem.getSize());
                if (date != null)
                    date.setText(currentItem.getDate());
                if (iconView != null)
                    iconView.setImageDrawable(currentItem.getIcon());
                if (perm != null)
                    perm.setText(currentItem.getPermissions());
            }
            return currentView;

        }

        // Keeps checkedPositions in step with the row's check box
        private void onItemChecked(int _position, CompoundButton compoundButton, boolean isChecked) {

            if (isChecked) {
                boolean result = false;
                for (int i = 0; i < checkedPositions.size(); i++) {
                    if ((int) checkedPositions.get(i) == _position) {
                        result = true;
                        break;
                    }
                }
                // An early return also skips the panel update, which cannot change because the
                // list is unchanged.
                if (result) return;
                checkedPositions.add(_position);
            } else {
                for (int i = 0; i < checkedPositions.size(); i++) {
                    if ((int) checkedPositions.get(i) == _position) {
                        checkedPositions.remove(i);
                        break;
                    }
                }
            }

            Logger.logInfo(TAG, "DDAY", "items.size() : " + checkedPositions.size());
            for (int i = 0; i < checkedPositions.size(); i++) {
                Logger.logInfo(TAG, "BackupFragment", "i : " + checkedPositions.get(i));
            }
            if (!checkedPositions.isEmpty()) {
                setButtonPanelVisible(2);
            } else {
                setButtonPanelVisible(1);
            }
        }

    }

    private String formatFileSize(long fileSize) {
        try {
            // Android's Formatter picks the unit and number format from the context; any exception
            // is logged and returns null.
            return Formatter.formatFileSize(getActivity(), fileSize);
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
            return null;
        }
    }

    // ------------------------------------------------------------------------
    // Background task : Backup/Restore
    // ------------------------------------------------------------------------
    private Boolean doBackgroundWork(String taskType, String fileName) {

        // Runs on an IO thread. The outcome reaches onTaskFinished only through the taskSucceeded
        // and errorMessage fields, and a taskType other than BACKUP or RESTORE leaves
        // taskSucceeded as the previous task set it.
        errorMessage = null;
        try {
            if (taskType.equals("BACKUP")) { // Backup Processing
                taskSucceeded = exportDatabase();
            } else if (taskType.equals("RESTORE")) { // Restore Processing
                taskSucceeded = importDatabase(fileName);
            }
        } catch (Exception e) {
            // exportDatabase and importDatabase catch their own exceptions, so this catches only
            // failures outside them, such as a null taskType.
            errorMessage = e.getMessage();
        }

        return false;
    }

    /**
     * Runs on the main thread. A non-null errorMessage is shown as it is. Otherwise a successful
     * backup or restore shows a success toast, restarts the DDAY_WORKER work and refreshes the
     * list, while a failure shows only the failure toast. The subscription is disposed at the end
     * in both cases.
     */
    private void onTaskFinished(String taskType, Boolean aBoolean) {

        if (errorMessage != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            if (taskType.equals("BACKUP") || taskType.equals("RESTORE")) {
                try {
                    if (taskSucceeded) {
                        Toast.makeText(getActivity(), getString(R.string.backup_success), Toast.LENGTH_LONG).show();
                        try {
                            // Cancelled before being enqueued again; a failure here is logged and
                            // does not stop the list refresh below.
                            WorkScheduler.cancelWork(getActivity(), "DDAY_WORKER");
                            WorkScheduler.enqueueWork(getActivity(), "DDAY_WORKER");
                        } catch (Exception e) {
                            Logger.logError(TAG, "DDAY", e);
                        }
                        refreshList(); // refresh the files(DBs) under BACKUP folder
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "DDAY", e);
                }
            }
        }
        task.dispose();
    }

    private void runBackgroundTask(String taskType, String unused, String fileName) {

        try {
            Logger.logInfo(TAG, "DDAY", "BackgroundTaskBackupRestore() onPreExecute");
            // Run the work on an IO thread and deliver the result on the main thread
            task = Single.fromCallable(() -> doBackgroundWork(taskType, fileName))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onTaskFinished(taskType, result));
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }
    }

    // Backup Menu(전체 삭제, 자동 백업, 앱공유, 파일 가져오기/보내기)
    private void setupMenu() {
        // The ids 2, 7, 1008 and 1009 link the items added in onCreateMenu to the cases in
        // onMenuItemSelected.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater_) {
                menu.add(Menu.NONE, 2, 0, CommonUtils.capitalize(getString(R.string.delete_all_file)));
                menu.add(Menu.NONE, 7, 0, CommonUtils.capitalize(getString(R.string.pref_label_auto_backup))).setCheckable(true);
                menu.add(Menu.NONE, 1008, 0, CommonUtils.capitalize(getString(R.string.share_this)));
                menu.add(Menu.NONE, 1009, 0, CommonUtils.capitalize(getString(R.string.get_putfile)));

                try {
                    // The check mark is reloaded from preferences each time the menu is built, so
                    // it matches the saved flag rather than an earlier in-memory value.
                    autoBackup = preferences.getBoolean(PREF_AUTO_BACKUP, true);
                    menu.findItem(7).setChecked(autoBackup);
                } catch (Exception e) {
                    Logger.logError(TAG, "DDAY", e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 7:// Auto backup Checking & Unchecking
                        try {
                            // Checkable items do not toggle themselves, so the new state is set
                            // here and then saved with apply, which writes to disk asynchronously.
                            menuItem.setChecked(!menuItem.isChecked());
                            autoBackup = menuItem.isChecked();
                            SharedPreferences.Editor prefEditor = preferences.edit();
                            prefEditor.putBoolean(PREF_AUTO_BACKUP,
                                    autoBackup);
                            prefEditor.apply();
                        } catch (Exception e) {
                            Logger.logError(TAG, "DDAY", e);
                        }

                        return true;
                    case 2:// DELETE ALL FILES(DBs) under BACKUP
                        // With an empty listing fileCount is 0, so the item does nothing but still
                        // reports the click as handled.
                        if (fileCount > 0) {
                            showDeleteAllDialog();
                        }
                        return true;
                    case 1008:// SHARE
                        AppLinks.shareApp(requireContext());
                        return true;
                    case 1009:
                        Logger.logInfo(TAG, "BackupFragment", "GET_PUT_FILE onOptionsItemSelected()");
                        Intent intent = new Intent(requireContext(), GetFileActivity.class);
                        startActivity(intent);
                        return true;
                }

                // Returning false lets other menu providers handle ids not listed here.
                return false;
            }
        };

        // Tied to the view lifecycle, so the provider is removed when the view is destroyed and a
        // recreated view does not add duplicate items; its items show only while the view is
        // RESUMED.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Mobile Ads SDK 준비
     */
    private void initAds() {
        // Logs each mediation adapter's description and latency once initialization completes; a
        // failure for one adapter is logged and the others are still printed.
        MobileAds.initialize(requireContext(), initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                try {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Logger.logInfo(TAG, "DDAY", String.format(Locale.ENGLISH, "onCreate() ads Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency()));
                } catch (Exception e) {
                    Logger.logError(TAG, "DDAY", e);
                }
            }
        });
    }

    /**
     * Shows the ad container and loads the banner when consent allows ad requests.
     */
    private void loadConsentAndBanner() {
        // Posted from onViewCreated so that the container has been laid out when buildAdSize reads
        // its width; the container is made visible even when no ad is requested.
        adContainer.setVisibility(View.VISIBLE);
        try {
            Logger.logInfo(TAG, "DDAY", "onCreate() run() UMP SDK:isGDPR()->" + consent.isGdprApplies(requireContext()));
            Logger.logInfo(TAG, "DDAY", "onCreate() run() UMP SDK:canRequestAds()->" + consent.canRequestAds());
            Logger.logInfo(TAG, "DDAY", "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->" + consent.isPrivacyOptionsRequired());
            // Without consent to request ads, no AdView is created and the container stays empty.
            if (consent.canRequestAds()) {
                loadBannerAd();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }
    }


    /**
     * BANNER AD를 디스플레이합니다.
     */
    private void loadBannerAd() {
        // Destroys any earlier AdView and empties the container before adding the new one, so at
        // most one banner view lives in adContainer. The size must be set before loadAd, and any
        // exception here is swallowed without logging.
        try {
            Logger.logInfo(TAG, "DDAY", "ads loadBanner() 호출됨");
            // Create a new ad view; a rebuilt view's banner replaces the old one, which is destroyed.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(requireContext());
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // 광고 컨테이너를 비우고 새 광고를 추가합니다.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // 광고 리스너를 지정합니다.
            adView.setAdListener(new AdListener() {

                // Every listener callback only logs; none of them retries a load or hides the
                // container after a failure.
                @Override
                public void onAdClicked() {
                    Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdClicked()");
                }

                @Override
                public void onAdClosed() {
                    Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdClosed()");

                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:" + adError);
                }

                @Override
                public void onAdImpression() {
                    Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdImpression()");
                }

                @Override
                public void onAdLoaded() {
                    Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdLoaded() : 광고로드됨");
                }

                @Override
                public void onAdOpened() {
                    Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdOpened()");
                }
            });

            // The size depends on the container's measured width, which is why this method runs
            // from the posted callback.
            AdSize adSize = buildAdSize();

            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();

            // 생성된 광고 요청서를 기반으로 적재
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * 적응형 배너 광고 사이즈 알아냄
     *
     * @return 적응형 광고의 광고 사이즈 정보
     */
    private AdSize buildAdSize() {
        // 광고 컨테이너의 폭을 사용해야 하는 전체 화면 폭 결정
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts the container width from pixels to density-independent units, using the full
        // display width while the container still has zero width. Example: 1080 px at density 2.75
        // gives 392.7, and the int cast makes adWidth 392.
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // 컨테이너 폭을 아직 모르면 전체 화면 폭을 사용
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // 배너 광고 UI 표시 영역의 max 너비를 얻어냄
        int adWidth = (int) (adWidthPixels / density);

        // 배너 광고의 UI 표시영역 적응형 사이즈를 반환
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth);
    }
}
