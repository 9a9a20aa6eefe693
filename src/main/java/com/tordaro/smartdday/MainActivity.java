/*
 * Hosts the app's single screen: a toolbar with a custom title view, a navigation drawer whose
 * menu swaps fragments into the content frame, and the D-Day list as the default fragment.
 * onCreate wires the drawer, tints the menu icons, and reads an alarm-supplied item id, which it
 * hands to the D-Day fragment as an argument. It also posts the configured notifications, creates
 * the app's storage directories and fetches country data when a network is up. The public methods
 * selectTitleAt, checkNavigationItem and replaceFragment let other code change the title, checked
 * item or fragment, and they depend on views created in onCreate. On each pause, if the
 * auto-backup preference is on, the database file is copied to the backup directory on an IO
 * thread.
 */
package com.tordaro.smartdday;

import app.date.Logger;
import app.date.AppLinks;
import app.date.CommonUtils;
import app.date.NotificationHelper;
import app.date.StorageDirs;

import app.ui.AppSettingsFragment;
import app.ui.BackupFragment;
import app.ui.DateCalculatorFragment;
import app.ui.DDayFragment;
import app.ui.HolidayFragment;
import app.ui.ProgramInfoFragment;

import holiday.data.CountryRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.smartdday.activities.AddDDayActivity;
import com.tordaro.smartdday.utils.FontFitTextView;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Objects;

import org.joda.time.DateTime;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Subscription of the latest background backup; runBackgroundBackup overwrites it on every
     * pause and onBackupFinished disposes it on the main thread.
     */
    Disposable backupDisposable;

    public Context appContext;
    public SharedPreferences preferences;
    String [] titles;
    LayoutInflater inflater;
    View actionBarView;
    NavigationView navigationView;
    ImageView programInfoIcon, appSettingsIcon, menuIcon;
    /**
     * Index into titles last shown through selectTitleAt; stays 0 until that method is called.
     */
    int currentIndex = 0;
    DrawerLayout drawerLayout;

    /**
     * Written by runBackupTask on the IO thread when the export call throws; stays null otherwise.
     */
    String errorMessage = null;
    /**
     * Receives the result of exportDatabase on the IO thread: true only when the copy finished.
     */
    boolean backupSucceeded = false;

    /**
     * Wraps runBackupTask in a Single so the file copy runs on an RxJava IO thread and the result
     * is delivered to onBackupFinished on the main thread. The try only covers building and
     * subscribing the chain; failures during the copy are caught inside exportDatabase and
     * runBackupTask instead.
     */
    private void runBackgroundBackup(String backupAction, String label, String filePath) {
        try {
            Logger.logInfo("MainActivity", "DDAY", "BackgroundTask() onPreExecute");
            // 백그라운드에서 작업을 실행하고 결과는 메인 스레드에서 받는다
            backupDisposable = Single.fromCallable(() -> runBackupTask(backupAction))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onBackupFinished);
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }
    }

    /**
     * On API 33 and up only the notification permission is requested; below that, external storage
     * read and write are requested instead. A request is made only when at least one listed
     * permission is denied, and request code 1001 is the one onRequestPermissionsResult checks.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = new String[]{
                    Manifest.permission.POST_NOTIFICATIONS
            };
            if (!hasPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1001);
            }
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (!hasPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1001);
            }
        }
    }

    // DB 의 local backup 을 실행한다.
    private boolean exportDatabase() {
        // Copies SmartDDay.db byte for byte into the backup directory and returns true only when
        // the directory is writable and the copy completes. It returns false without copying when
        // the directory cannot be written, and false after logging when anything throws.
        Logger.logInfo("MainActivity", "DDAY", "exportDB()");

        try {
            File sd = new File(StorageDirs.getBackupDir(getApplicationContext()));
            File data = Environment.getDataDirectory();
            boolean success = false;

            Logger.logInfo("MainActivity", "DDAY", "exportDB() - data.toString() : " + data.toString());
            Logger.logInfo("MainActivity", "DDAY", "exportDB() - now : " + DateTime.now().toString("yyyyMMdd_HHmmss"));


            // canWrite is false when the directory does not exist; onCreate creates it only while
            // external storage is mounted, so on other devices this returns false with no copy.
            if (sd.canWrite()) {
                String currentDBPath = getDatabasePath("SmartDDay.db").getPath();
                // The name is fixed, so each backup replaces the previous one; only the most
                // recent copy is kept.
                String backupDBPath = "AUTO_BACKUP_DDAY.db";

                Logger.logInfo("MainActivity", "DDAY", "exportDB() - currentDBPath : " + currentDBPath);
                Logger.logInfo("MainActivity", "DDAY", "exportDB() - backupDBPath : " + backupDBPath);

                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // Closing a channel closes its stream, also when the copy fails.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Opening the FileOutputStream truncates an existing backup, so a shorter
                    // database never leaves stale trailing bytes. transferFrom then writes
                    // src.size() bytes starting at position 0.
                    dst.transferFrom(src, 0, src.size());
                }
                success = true;
            }
            return success;
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        return false;
    }

    /**
     * Stops at the first denied permission and returns false; an empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set-up order matters here: the layout and toolbar must exist before the action bar and
     * drawer toggle are configured. The default fragment is committed before the preferences are
     * read, and the header icons are bound after the header view is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Alarm 으로부터 전달된 편집할 item 의 id
        int directEditDbId = 0;

        try {
            getWindow().getDecorView();
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Action Bar 에 Toolbar 를 붙임
        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        // Runs before the rest of set-up and does not wait; the user's answer arrives later in
        // onRequestPermissionsResult.
        requestStoragePermissions();

        // Add item: Custom Actionbar 를 사용하려면 아래 2개의 설정이 필요
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        // The requireNonNull on the previous line already throws when there is no action bar, so
        // this call is only reached with one.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // inflate 가능한 LayoutInflater 를 가져옴
        inflater = LayoutInflater.from(this);
        // Inflated without a parent. It is attached later through setCustomView in
        // setActionBarTitle.
        actionBarView = inflater.inflate(R.layout.actionbar_appname, null);

        // Setup - Navigation Drawer
        drawerLayout = findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the the proper interactions between the navigation drawer and the action bar app icon.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // set the toggle as the listener for the DrawerLayout
        drawerLayout.addDrawerListener(toggle);

        // sync the state of the drawer indicator/affordance with the linked DrawerLayout
        toggle.syncState();

        // Find our drawer view
        navigationView = findViewById(R.id.navigation_view);

        // Asign it to listen to all item selections
        navigationView.setNavigationItemSelectedListener(this);

        // setItemIconTintList(null) removes the drawer's default icon tint so the per-item color
        // filters below show. Each icon gets an opaque ARGB color applied with SRC_ATOP. If a menu
        // item or its icon is missing, the exception is logged and the icons after it stay
        // untinted.
        try {
            // Drawable 에 색상을 부여한다
            navigationView.setItemIconTintList(null);

            // D-Day Menu
            Objects.requireNonNull(navigationView.getMenu().findItem(R.id.nav_dday).getIcon()).setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            0xffff6f61, BlendModeCompat.SRC_ATOP));

            // Holiday Menu
            Objects.requireNonNull(navigationView.getMenu().findItem(R.id.nav_holiday).getIcon()).setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            0xff4a90e2, BlendModeCompat.SRC_ATOP));

            // Date Calculator Menu
            Objects.requireNonNull(navigationView.getMenu().findItem(R.id.nav_date_calculator).getIcon()).setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            0xff34c759, BlendModeCompat.SRC_ATOP));

            // Local Backup Menu
            Objects.requireNonNull(navigationView.getMenu().findItem(R.id.nav_backup).getIcon()).setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            0xfff7b731, BlendModeCompat.SRC_ATOP));

            // Program Info Menu
            Objects.requireNonNull(navigationView.getMenu().findItem(R.id.nav_program_info).getIcon()).setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            0xff8e44ad, BlendModeCompat.SRC_ATOP));

            // Settings Menu
            Objects.requireNonNull(navigationView.getMenu().findItem(R.id.nav_app_settings).getIcon()).setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            0xff2c3e50, BlendModeCompat.SRC_ATOP));
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        // Navigation Header 의 e-mail click event 처리
        View nav_header_view = navigationView.inflateHeaderView(R.layout.drawer_navigation_header);
        // The header is inflated from code rather than the layout, so its views are looked up on
        // nav_header_view, not on the activity.
        TextView email = nav_header_view.findViewById(R.id.text_email);
        email.setOnClickListener(this::openDeveloperPage);

        // Navigation Menu (title) 들을 배열에 넣음.
        titles = getResources().getStringArray(R.array.nav_menu_titles);

        // Alarm 에서 보내준 id 값을 받아온다. 이 값은 DDayFragment 로 전달한다
        try {
            // The default 0 means no extra was sent; only ids above 0 are forwarded below.
            directEditDbId = getIntent().getIntExtra("ALARM_DBID", 0);
            Logger.logInfo("MainActivity", "DDAY", "INTENT onCreate() directEditDbId : " + directEditDbId);
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        // Default 화면
        DDayFragment fragment = new DDayFragment();

        // DDayFragment 로 id 값을 넘겨 준다
        if (directEditDbId > 0) {
            // Arguments are attached only for a positive id, so a normal launch gives DDayFragment
            // no arguments at all.
            Bundle args = new Bundle();
            args.putInt("DIRECT_EDIT_DBID", directEditDbId);
            fragment.setArguments(args);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag "DDayFragment" is what the back-press callback compares to decide between
        // finishing and returning home.
        fragmentTransaction.replace(R.id.content_frame, fragment, "DDayFragment");
        fragmentTransaction.commit();

        // 위에서 만든 Fragment transaction 을 바로 실행한다
        fragmentManager.executePendingTransactions();

        // 1. Context 가져오기
        appContext = this.getApplicationContext();

        // 2. 기본 SharedPreferences 를 가져오기
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Channels first: on API 26+ a notification posted to a missing channel is not shown.
        NotificationHelper.createChannel(appContext);

        // The mode is stored as a string preference with default "0", so it is parsed here. Only
        // NumberFormatException is caught: a non-numeric value is logged and no status bar
        // notification is sent.
        try {
            String preferenceStatusBarIntegration = preferences.getString(
                    "PREFERENCE_STATUSBAR_INTEGRATION", "0");
            int statusbarMode = Integer.parseInt(preferenceStatusBarIntegration);
            NotificationHelper.sendNotificationForNotiLink(appContext, statusbarMode);
        } catch (NumberFormatException e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        try {
            // Preview notification
            boolean preferenceNotificationShow = preferences.getBoolean("PREFERENCE_NOTIFICATION_SHOW", true);
            NotificationHelper.sendNotificationForNotiPreview(appContext, preferenceNotificationShow);
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        // The four directories are created only while external storage is mounted; mkdirs also
        // creates missing parents. A false result from mkdirs is not logged, so a failure is
        // silent here and later shows up as canWrite false in exportDatabase.
        try {
            // 외부 저장소가 mount 되어 있는지 확인한다
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // SD 카드 내부에 디렉터리 생성
                File baseDir = new File(StorageDirs.getAppDir(getApplicationContext()));
                if (!baseDir.exists()) {
                    if(baseDir.mkdirs()) Logger.logInfo("MainActivity", "DDAY", "baseDir.mkdirs() runs");
                }

                // SD 카드 내부에 디렉터리 생성
                File tempDir = new File(StorageDirs.getTmpDir(getApplicationContext()));
                if (!tempDir.exists()) {
                    if(tempDir.mkdirs()) Logger.logInfo("MainActivity", "DDAY", "tempDir.mkdirs() runs");
                }

                // SD 카드 내부에 디렉터리 생성
                File fileDir = new File(StorageDirs.getImgDir(getApplicationContext()));
                if (!fileDir.exists()) {
                    if(fileDir.mkdirs()) Logger.logInfo("MainActivity", "DDAY", "fileDir.mkdirs() runs");
                }

                // SD 카드 내부에 디렉터리 생성
                File backupDir = new File(StorageDirs.getBackupDir(getApplicationContext()));
                if (!backupDir.exists()) {
                    if(backupDir.mkdirs()) Logger.logInfo("MainActivity", "DDAY", "backupDir.mkdirs() runs");
                }
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        // Program Info Icon
        programInfoIcon = nav_header_view.findViewById(R.id.action_program_info);
        // Opening from the header uses replaceFragment, which also closes the drawer.
        programInfoIcon.setOnClickListener(this::openProgramInfo);

        // App Settings Icon
        appSettingsIcon = nav_header_view.findViewById(R.id.action_app_settings);
        appSettingsIcon.setOnClickListener(this::openAppSettings);

        // Drawer Close Icon
        menuIcon = nav_header_view.findViewById(R.id.action_menu);
        // The header's menu icon both closes the drawer and triggers an update check.
        menuIcon.setOnClickListener(this::closeDrawerAndCheckForUpdates);

        // 백버튼을 눌렀을때 이벤트 감지
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            // With the drawer open, Back only closes it. Otherwise, on the D-Day fragment it
            // finishes the activity; on any other fragment it puts a fresh DDayFragment in place
            // and marks drawer item 0 checked. requireNonNull throws if the content frame holds no
            // fragment.
            @Override
            public void handleOnBackPressed() {
                // 기본 메뉴를 D-Day 로 세팅해줌
                MenuItem home = navigationView.getMenu().getItem(0);

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                String lastTag = Objects.requireNonNull(fragment).getTag();
                Logger.logInfo("MainActivity", "DDAY", "onBackPressed() lastTag : " + lastTag);

                // Navigation Drawer 가 열려있는 상태라면 닫아줌
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                // 현재의 Fragment tag 정보를 가져와서 D-Day 이면 종료하고 아니면 첫번째 화면으로 이동시킨다
                else {
                    // Fragments placed by this class always carry a tag, so lastTag is one of the
                    // names set in the replace calls.
                    if (lastTag.equals("DDayFragment")) {
                        Logger.logInfo("MainActivity", "DDAY", "onBackPressed() Here 1");
                        finish();
                    } else {
                        Logger.logInfo("MainActivity", "DDAY", "onBackPressed() Here 2");
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, new DDayFragment(), "DDayFragment");
                        fragmentTransaction.commit();
                        // Item 0 is treated as the D-Day entry; reordering the drawer menu would
                        // change which entry this marks.
                        home.setChecked(true);
                    }
                }
            }
        };
        // 콜백을 등록한다
        getOnBackPressedDispatcher().addCallback(this, callback);

        // 네트워크 상태를 체크하고 연결되어 있을 때만 실행한다
        if (isNetworkConnected(appContext)) {
            try {
                // The fetch is attempted only when a network was connected at creation time; there
                // is no retry here when the connection comes back later.
                CountryRepository.fetch(this);
            } catch (Exception e) {
                Logger.logError("MainActivity", "DDAY", e);
            }
        } else {
            Logger.logInfo("MainActivity", "DDAY", "인터넷 연결을 확인하세요.");
        }
    }

    // Menu 를 Attach 한다.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        // Returning true makes the inflated action bar menu visible.
        return true;
    }

    // Menu 중 특정한 item 의 click 을 확인하고 이벤트 처리를 한다.
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Handle navigation view item clicks here.

        // Create a new fragment and specify the fragment to show based on nav item clicked
        Fragment fragment = null;
        // An id matched by no case leaves fragment null, so no transaction runs and only the
        // drawer closes.
        String tagName = "";

        switch (menuItem.getItemId()) {
            case R.id.nav_dday:
                fragment = new DDayFragment();
                tagName = "DDayFragment";
                break;
            case R.id.nav_backup:
                fragment = new BackupFragment();
                tagName = "BackupFragment";
                break;
            case R.id.nav_holiday:
                fragment = new HolidayFragment();
                tagName = "HolidayFragment";
                break;
            case R.id.nav_program_info:
                fragment = new ProgramInfoFragment();
                tagName = "ProgramInfoFragment";
                break;
            case R.id.nav_app_settings:
                fragment = new AppSettingsFragment();
                tagName = "AppSettingsFragment";
                break;
            case R.id.nav_date_calculator:
                fragment = new DateCalculatorFragment();
                tagName = "DateCalculatorFragment";
                break;
        }

        if (fragment != null) {
            // Insert the fragment by replacing any existing fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, tagName);
            fragmentTransaction.commit();

            // commit only schedules the transaction; running it here means the new fragment is in
            // the content frame before the drawer closes and this method returns.
            fragmentManager.executePendingTransactions();
        }

        // Close the navigation drawer
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);

        // Returning true shows the tapped entry as the selected item in the drawer.
        return true;
    }

    // ActionBar 의 item 의 click 을 확인하고 이벤트를 처리한다.
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Failures to start the add screen are swallowed with no log, and the item still
            // counts as handled.
            case R.id.action_add:
                try {
                    startActivity(new Intent(this, AddDDayActivity.class));
                } catch (Exception e) {
                }
                return true;
            // Refresh detaches and re-attaches the fragment currently in the content frame, which
            // destroys and rebuilds its view. The pending detach must run first so the attach
            // lands in a separate transaction. Errors are swallowed.
            case R.id.action_refresh:
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                    if (fragment != null) {
                        // 현재 Fragment 를 detach/attach 하여 새로 고침한다
                        fragmentManager.beginTransaction().detach(fragment).commit();
                        fragmentManager.executePendingTransactions();
                        fragmentManager.beginTransaction().attach(fragment).commit();
                    }
                } catch (Exception e) {
                }
                return true;
            default:
                // Items not matched here, such as the drawer toggle's home button, go to the
                // default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    // 이 event 는 화면이 사라질때 호출되는 것으로 보인다
    @Override
    public void onPause() {
        Logger.logInfo("MainActivity", "DDAY", "onPause()");

        // 설정값을 읽어와서 로컬에 백업을 할 것인지 말 것인지를 결정한다
        // 백업은 비동기 callback 형태로 DB export 작업을 실행한다
        try {
            // The preference defaults to true, so backups run when it was never set. onPause fires
            // on every trip to the background, not only on exit.
            boolean preferenceAutoBackup = preferences.getBoolean("PREFERENCE_AUTO_BACKUP", true);
            if (preferenceAutoBackup) {
                Logger.logInfo("MainActivity", "DDAY", "onPause() - preferenceAutoBackup : " + preferenceAutoBackup);
                // Only the first argument is used by runBackupTask; "BACKUP" is the one action
                // that triggers a copy.
                runBackgroundBackup("BACKUP", "", "");
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        super.onPause();
    }

    // 권한 요청 결과를 확인하고 거부된 권한을 로그로 남긴다
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only requests sent with code 1001 are checked. permissions and grantResults are parallel
        // arrays, and each denial is only logged; nothing else changes.
        if (requestCode == 1001) {
            for(int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Logger.logInfo("MainActivity", "DDAY", permissions[i] + " 권한이 거부됨");
                }
            }
        }
    }

    @Override
    public void onResume() {
        Logger.logInfo("MainActivity", "DDAY", "onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.logInfo("MainActivity", "DDAY", "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The boolean result is not read; the call only releases the finished subscription held in
     * backupDisposable.
     */
    private void onBackupFinished(Boolean result) {
        backupDisposable.dispose();
    }

    /**
     * Runs on the IO thread. Any action other than "BACKUP" does nothing, and the copy's outcome
     * goes into backupSucceeded rather than the return value. The method returns false in every
     * case, so the value received by onBackupFinished carries no outcome.
     */
    private Boolean runBackupTask(String backupAction) {

        try {
            if (backupAction.equals("BACKUP")) {
                backupSucceeded = exportDatabase();
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }


        return false;
    }

    // 앱이 실행 중일 때 Alarm 에서 보내준 id 값도 onCreate 처럼 DDayFragment 로 전달한다
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles an alarm while the activity is already running: a positive id replaces the
        // content with a new DDayFragment carrying DIRECT_EDIT_DBID. Unlike onCreate, the commit
        // is not executed at once.
        int alarmDbId = intent.getIntExtra("ALARM_DBID", 0);
        if (alarmDbId > 0) {
            DDayFragment fragment = new DDayFragment();
            Bundle args = new Bundle();
            args.putInt("DIRECT_EDIT_DBID", alarmDbId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "DDayFragment").commit();
        }
    }

    // 개발자의 페이지를 외부 앱으로 열어준다
    private void openDeveloperPage(View v) {
        CommonUtils.openDeveloperPage(this);
    }

    // Program Info Fragment를 바로 보여준다
    private void openProgramInfo(View v) {
        ProgramInfoFragment programInfoFragment = new ProgramInfoFragment();
        replaceFragment(programInfoFragment, "ProgramInfoFragment");
    }

    // App settings Fragment를 바로 보여준다
    private void openAppSettings(View v) {
        AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
        replaceFragment(appSettingsFragment, "AppSettingsFragment");
    }

    // Navigation Drawer 를 닫아 준다
    private void closeDrawerAndCheckForUpdates(View v) {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }

        // The update check runs even when the drawer was already closed or closing threw.
        AppLinks.checkForUpdates(this);
    }

    // 선택한 메뉴의 제목을 ActionBar 에 표시하고 현재 위치를 저장한다
    public void selectTitleAt(int num) {
        // titles is filled in onCreate, so this must not run earlier. num must be a valid index
        // into nav_menu_titles, or it throws before currentIndex changes. For example, num 2 shows
        // the third title and stores 2.
        setActionBarTitle(titles[num]);
        currentIndex = num;
    }

    // Navigation Drawer 의 특정 Item 을 선택 상태로 표시한다
    public void checkNavigationItem(int num) {
        Logger.logInfo("MainActivity", "DDAY", "setNavigationView() num : " + num);

        try {
            // An index past the menu size throws; the error is logged and no item changes its
            // checked state.
            MenuItem item = navigationView.getMenu().getItem(num);
            item.setChecked(true);
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }
    }

    // Internet 연결을 check 한다
    public boolean isNetworkConnected(Context context) {
        // Returns false when the service is unavailable or no network is active. It returns true
        // only for an active network that reports itself as connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    // Fragment 를 교체하고 Navigation Drawer 를 닫는다.
    public void replaceFragment(Fragment fragment, String tagName) {
        try {
            // The transaction is committed but not executed at once, unlike in
            // onNavigationItemSelected. The drawer check runs in its own try so that a failure
            // there is logged without undoing the replace.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tagName).commit();

            // 만일 Navigation Drawer 가 켜져 있으면 닫아 줌
            try {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            } catch (Exception e) {
                Logger.logError("MainActivity", "DDAY", e);
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "DDAY", e);
        }
    }

    /*
    * Navigation Title 을 바꿔준다
    * */
    public void setActionBarTitle(String title) {
        Logger.logInfo("MainActivity", "DDAY", "setActionBarTitle() title : " + title);

        // actionBarView is inflated once in onCreate and reused; each call changes its text and
        // sets it again as the custom view, filling the whole action bar.
        FontFitTextView txtviewAppName = actionBarView.findViewById(R.id.actionbar_appname);
        txtviewAppName.setText(title);

        Objects.requireNonNull(getSupportActionBar()).setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }
}
