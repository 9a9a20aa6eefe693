/*
 * Builds and posts the app's three kinds of status-bar notifications and the channels they use.
 * createChannel must run first on Android 8 and later, because each notification names one of its
 * three channel ids and a post to a missing channel is not shown. sendNotificationForNotiAlert
 * posts a one-off alert, sendNotificationForNotiLink shows or removes a persistent shortcut
 * notification, and sendNotificationForNotiPreview queries the database, sorts the enabled entries
 * by distance in days and draws the first four into a custom layout. The methods share no state:
 * they are tied together only by the channel id strings and the fixed notification ids 1, 2 and 3.
 */
package app.date;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.ViewDDayActivity;

import dday.model.BitmapUtils;
import dday.model.DdayEntry;
import dday.model.DdayItem;
import app.dday.DbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import org.joda.time.base.AbstractDateTime;

/**
 * Abstract only so it is not instantiated; every member is static and is called through the class
 * name.
 */
public abstract class NotificationHelper {
    /**
     * Registers one group and three channels with the system. Registering an id that already
     * exists is allowed by the platform, so calling this on every start does not duplicate
     * channels; any exception is swallowed, so a failure here leaves later posts without a
     * channel.
     */
    public static void createChannel(Context _context) {

        Logger.logInfo("TordaRoNotificationManager", "DDAY", "createChannel()");
        // Channels and groups exist only from Android 8 (O); on older versions the builders ignore
        // the channel id, so nothing needs to be registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                //그룹 생성
                String strId = "SmartDDay";
                String strName = "SmartDDay";
                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(strId, strName);
                getManager(_context).createNotificationChannelGroup(notificationChannelGroup);
                // Channel 01 is the one sendNotificationForNotiLink posts to. IMPORTANCE_LOW shows
                // the notification without sound.
                NotificationChannel mNotificationChannel = new NotificationChannel("strChannelMsgSmartDDayID01", "" + _context.getString(R.string.top_info), NotificationManager.IMPORTANCE_LOW);
                mNotificationChannel.setDescription(_context.getString(R.string.channel_description_control));
                mNotificationChannel.setGroup(strName);
                mNotificationChannel.setLightColor(Color.GREEN);
                // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its
                // content there.
                mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mNotificationChannel.setShowBadge(false);
                getManager(_context).createNotificationChannel(mNotificationChannel);
                //알람성 알림
                mNotificationChannel = new NotificationChannel("strChannelMsgSmartDDayID02", "" + _context.getString(R.string.top_info), NotificationManager.IMPORTANCE_LOW);
                mNotificationChannel.setDescription(_context.getString(R.string.channel_description_status));
                mNotificationChannel.setGroup(strName);
                mNotificationChannel.setLightColor(Color.GREEN);
                mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mNotificationChannel.setShowBadge(false);
                getManager(_context).createNotificationChannel(mNotificationChannel);
                // Channel 03 carries the ongoing preview built by sendNotificationForNotiPreview.
                mNotificationChannel = new NotificationChannel("strChannelMsgSmartDDayID03", "" + _context.getString(R.string.top_info), NotificationManager.IMPORTANCE_LOW);
                mNotificationChannel.setDescription(_context.getString(R.string.channel_description_background));
                mNotificationChannel.setGroup(strName);
                mNotificationChannel.setLightColor(Color.GREEN);
                mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mNotificationChannel.setShowBadge(false);
                getManager(_context).createNotificationChannel(mNotificationChannel);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns any drawable into a bitmap so it can go into a RemoteViews image slot, which takes
     * only bitmaps here. A BitmapDrawable that already holds a bitmap is returned as is; anything
     * else is rendered onto a new ARGB_8888 canvas at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable _drawable) {
        if (_drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) _drawable;
            // A BitmapDrawable can exist without a bitmap, so this path is taken only when one is
            // present; otherwise it falls through to drawing.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size (a plain colour, for example, reports -1) get a 1x1
        // bitmap, because createBitmap throws on a width or height of zero or less.
        if (_drawable.getIntrinsicWidth() <= 0 || _drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(_drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // draw paints only inside the drawable's bounds, so the bounds must cover the whole canvas
        // first; otherwise the result would be blank or cropped.
        _drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        _drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Looks up the system NotificationManager on each call instead of caching it, so any Context,
     * including a short-lived one, can be passed.
     */
    private static NotificationManager getManager(Context _context) {
        Logger.logInfo("TordaRoNotificationManager", "DDAY", "getManager()");
        return (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Finds the position of a type code in the dday_type_codes resource array, ignoring case. The
     * caller uses this position to index the dday_type_icon array, so the two arrays are expected
     * to be in the same order. For example, with codes {"A", "B", "C"} an input of "b" returns 1.
     */
    public static int getTypeCodeIndex(Context _context, String _strTypeCode) {
        String[] strArrayTypeCode = _context.getResources().getStringArray(R.array.dday_type_codes);
        int intPos = 0;
        for (int i = 0; i < strArrayTypeCode.length; i++) {
            // Stops at the first match, so if the array held a duplicate code, the earlier
            // position wins. A null input throws here.
            if (_strTypeCode.compareToIgnoreCase(strArrayTypeCode[i]) == 0) {
                intPos = i;
                break;
            }
        }
        // An unknown code returns 0, the same as a match on the first entry, so unknown types get
        // the first icon.
        return intPos;
    }


    /**
     * Posts a single alert with the given title, text and large icon on channel 02. Any failure,
     * including a missing channel or a bad bitmap, is swallowed, so the caller gets no signal that
     * nothing was shown.
     */
    public static void sendNotificationForNotiAlert(Context _context, int _dbId, String _title, String _content, Bitmap _bitmap) {

        Logger.logInfo("TordaRoNotificationManager", "DDAY", "WORK_MANAGER sendNotificationForNotiAlert() - _title :" + _title);
        Logger.logInfo("TordaRoNotificationManager", "DDAY", "WORK_MANAGER sendNotificationForNotiAlert() - _content :" + _content);

        try {

            long lastTime = System.currentTimeMillis();
            // The channel id must match the one registered in createChannel for the alert to
            // appear on Android 8 and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "strChannelMsgSmartDDayID02");

            Intent notificationIntent = new Intent(_context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity: it receives the intent
            // through onNewIntent instead of a second copy being stacked on top.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // MainActivity reads the database id from ALARM_DBID; the value is carried unchanged
            // from the caller.
            notificationIntent.putExtra("ALARM_DBID", _dbId);

            // The current time truncated to int gives a request code that almost surely differs
            // from the one before, so each alert gets its own PendingIntent instead of matching
            // and reusing an earlier one.
            int intRequestCode = (int) System.currentTimeMillis();
            PendingIntent contentIntent;
            // From Android 12 (S) a PendingIntent must state whether it is mutable or creation
            // throws. Below that, FLAG_UPDATE_CURRENT writes the new extras into any matching
            // PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(_context, intRequestCode, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(_context, intRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // DEFAULT_ALL asks for sound, vibration and lights where no channel decides them. A
            // tap opens the row's editor through MainActivity and dismisses the alert.
            builder.setContentTitle(_title)
                    .setContentText(_content)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(_bitmap)
                    .setWhen(lastTime)
                    .setContentIntent(contentIntent);

            // A fixed id of 2 means each new alert replaces the previous one instead of stacking
            // up; ids 1 and 3 belong to the other two notifications, so they are left alone.
            getManager(_context).notify(2, builder.build());

        } catch (Exception e) {

        }
    }

    /**
     * Shows (any nonzero status) or removes (status 0) a persistent notification with id 1 on
     * channel 01 that opens MainActivity when tapped. Calling it again with a nonzero status
     * re-posts the same id, which updates rather than duplicates it.
     */
    public static void sendNotificationForNotiLink(Context _context, int _status) {

        Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiLink() - status :" + _status);

        try {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "strChannelMsgSmartDDayID01");

            Intent notificationIntent = new Intent(_context, MainActivity.class);
            // NEW_TASK with CLEAR_TASK discards whatever task the app has open and starts
            // MainActivity fresh as its only screen.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int intRequestCode = (int) System.currentTimeMillis();
            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(_context, intRequestCode, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(_context, intRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Ongoing with auto-cancel off keeps the notification until it is cancelled in code;
            // setWhen(0) avoids showing a current time, and setOnlyAlertOnce keeps a re-post from
            // alerting again.
            builder.setContentTitle(_context.getString(R.string.top_info))
                    .setContentText(_context.getString(R.string.channel_description_control))
                    .setDefaults(34)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ic_status)
                    .setOngoing(true)
                    .setWhen(0)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(contentIntent);

            // The builder is built even when the status is 0, but in that case only the cancel
            // runs and the builder goes unused.
            if(_status == 0) {
                getManager(_context).cancel(1);
            }else {
                getManager(_context).notify(1, builder.build());
            }


        } catch (Exception e) {

        }
    }

    /**
     * Fills the 4x1 layout with up to four entries whose notification flag is set and shows it as
     * ongoing notification 3 when the status is true and the query found at least one row;
     * otherwise notification 3 is cancelled. The work runs in three guarded stages (layout setup,
     * filling from the database, posting), and a failure in the middle stage still lets the third
     * stage post whatever rows were filled.
     */
    public static void sendNotificationForNotiPreview(Context _context, boolean _status) {

        Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - appearance : " + _status);

        //리모트 뷰 생성
        RemoteViews remoteViews = new RemoteViews(_context.getPackageName(), R.layout.widget_layout_4x1);
        DbManager mDhelper;
        Cursor mCursor;
        ArrayList<DdayItem> myDdayItemList;

        // Stays 0 if the query stage fails before counting, which makes the last stage cancel the
        // notification instead of posting it.
        int numItems = 0;

        // The first stage only wires the whole layout to open MainActivity; if it fails, the
        // method returns without posting or cancelling anything.
        try {
            myDdayItemList = new ArrayList<>();
            //리모트 뷰 리스너 intent 생성
            Intent intent = new Intent();
            // The target activity is named by package and class strings rather than by class
            // reference.
            intent.setClassName("com.tordaro.smartdday", "com.tordaro.smartdday.MainActivity");
            // Request code 0 is fixed, so this layout-wide PendingIntent is the same on every
            // call; the per-row PendingIntents below use the row id instead, so they do not
            // collide with it except for a row whose id is 0.
            remoteViews.setOnClickPendingIntent(R.id.linear_main, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_MUTABLE) : PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            Logger.logError("TordaRoNotificationManager", "DDAY", e);
            return;
        }

        try {
            //db 연결 객체 생성
            mDhelper = DbManager.getInstance(_context);
            //데이터 조회
            String strSelecionArgs[] = null;
            // Every clause starts with " and " because it is appended after the fixed WHERE of the
            // base query. The result keeps rows that have a type, are in use, have notification on
            // and have a date.
            String strWhereClause = "";

            strWhereClause = strWhereClause + " and IS_NOTIFICATION= 'Y' ";

            strWhereClause = strWhereClause + " and DDAY_DATE != '' ";

            Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - whereClase : " + strWhereClause);

            // Rows come out in ascending _id order. The later sort keeps this order among rows
            // with the same day count, so older entries win ties.
            String strOrderBy = "_id asc";
            String strQuery = " select  a._id, a.TYPE_CODE, a.DDAY_TITLE, a.DDAY_MEMO, a.DDAY_DATE, a.DDAY_TIME, a.IS_NOTIFICATION, a.IS_WIDGET, a.IS_LOCK_SCREEN, a.ICON_CODE, a.IMAGE_SRC, a.IS_ALERT, a.DDAY_DISPLAY, a.REG_DATE, a.IS_USE  from tb_my_dday_item a  where a.TYPE_CODE != '' and a.IS_USE = 'Y' ";
            strQuery = strQuery + strWhereClause + " order by " + strOrderBy + " ";
            Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - sql :" + strQuery);
            // No selection arguments are passed; every condition is a literal inside the SQL
            // string.
            mCursor = mDhelper.fetchRawQuery("TordaRoNotificationManager", strQuery, strSelecionArgs);
            // The count is taken before any row is parsed, so rows that later fail still count
            // toward the post-or-cancel test at the end.
            numItems = mCursor.getCount();

            Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - mCursor.getCount() :" + mCursor.getCount());

            // On an empty cursor this leaves it after the last row, so the loop below does not run
            // and the list stays empty.
            mCursor.moveToFirst();

            // The per-column arrays are sized to the row count; a failed row does not advance ii,
            // so the next row overwrites its slot and the arrays never overflow.
            Integer[] intID = new Integer[numItems];
            String[] strTypeCode = new String[numItems];
            String[] strTitle = new String[numItems];
            String[] strNotification = new String[numItems];
            String[] strWidget = new String[numItems];
            String[] strDate = new String[numItems];
            String[] strDdayMark = new String[numItems];
            String[] strIcon = new String[numItems];
            String[] strImageSrc = new String[numItems];
            // Fallback icon for the first row if its type icon can't be loaded; after that, a
            // failed lookup reuses the previous row's icon, because this variable is never reset.
            Drawable drawableMain = ContextCompat.getDrawable(_context, R.drawable.ic_cate_other);
            // This TypedArray holds the icon resource ids in the same order as the type codes, and
            // it must be recycled once the loop ends.
            TypedArray _drawableTypeArrayIcon = _context.getResources().obtainTypedArray(R.array.dday_type_icon);


            int ii = 0;
            Bitmap bm_main = null;
            // Each pass reads one row, computes its day values and adds a DdayItem; any exception
            // skips that row, so one bad date or type code does not abort the others.
            while (mCursor.isAfterLast() == false) {
                try {
                    // The column indices follow the select list above (0 _id, 1 TYPE_CODE, 2
                    // DDAY_TITLE, 4 DDAY_DATE, 12 DDAY_DISPLAY and so on), so any change to the
                    // select list needs these renumbered.
                    intID[ii] = mCursor.getInt(0);
                    strTypeCode[ii] = mCursor.getString(1);
                    strTitle[ii] = mCursor.getString(2);
                    strDate[ii] = mCursor.getString(4);
                    strDdayMark[ii] = mCursor.getString(12);
                    strNotification[ii] = mCursor.getString(6);
                    strWidget[ii] = mCursor.getString(7);
                    strIcon[ii] = mCursor.getString(9);
                    strImageSrc[ii] = mCursor.getString(10);

                    Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() alarm - db_ID, dbTypeCode, dbDDayTitle, dbDDayDate, dbDDayMark, dbImageSrc :" + intID[ii] + ", " + strTypeCode[ii] + ", " + strTitle[ii] + ", " + strDate[ii] + ", " + strDdayMark[ii] + ", " + strImageSrc[ii]);

                    int intIconIndex = getTypeCodeIndex(_context, strTypeCode[ii]);

                    try {
                        // getResourceId returns 0 when the entry is not a resource, and loading
                        // resource 0 throws; the catch then keeps drawableMain from before.
                        drawableMain = ContextCompat.getDrawable(_context, _drawableTypeArrayIcon.getResourceId(intIconIndex, 0));
                    } catch (Exception e) {
                        Logger.logError("TordaRoNotificationManager", "DDAY", e);
                    }

                    String strDdayCalc;
                    String strDdayKind;
                    int intDdayNum;
                    String strDdayTargetDate;
                    // calculateDDay returns the text to display as its title and the signed day
                    // count as a string in its date field; both are passed on as they are.
                    DdayEntry calculateDday = DateUtils.calculateDDay(_context, strTypeCode[ii], strDate[ii], strDdayMark[ii]);
                    strDdayCalc = calculateDday.getTitle();
                    strDdayKind = calculateDday.getDate();
                    // parseInt accepts a leading sign, so "+3" gives 3 and "-0" gives 0; the
                    // absolute value makes D-3 and D+3 both sort as 3. Text that is not a number
                    // throws and skips the row.
                    intDdayNum = Math.abs(Integer.parseInt(calculateDday.getDate()));
                    AbstractDateTime dtDdayTargetDateTime = calculateDday.getDateTime();
                    // Formats the target date with the app's chosen date pattern for display.
                    strDdayTargetDate = dtDdayTargetDateTime.toString(DateUtils.getDatePattern(_context));

                    Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - strDdayCalc : " + strDdayCalc);
                    Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - strDdayKind : " + strDdayKind);
                    Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - strDdayTargetDate : " + strDdayTargetDate);
                    Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - intDdayNum : " + intDdayNum);

                    // The empty string passed in the tenth position is stored as is for every
                    // preview item.
                    myDdayItemList.add(new DdayItem(strTypeCode[ii], strTitle[ii], strDate[ii], strDdayMark[ii], drawableMain, intIconIndex, intID[ii], strNotification[ii], strWidget[ii], "", strIcon[ii], strImageSrc[ii], strDdayCalc, strDdayKind, strDdayTargetDate, intDdayNum));

                    // The cursor moves and the slot index grows only after the item has been
                    // added, so a row that throws earlier never leaves a half-filled entry in the
                    // list.
                    mCursor.moveToNext();
                    ii++;
                } catch (Exception e) {
                    Logger.logError("TordaRoNotificationManager", "DDAY", e);
                    // skip the failing row instead of retrying it forever
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
            // Recycling returns the TypedArray to the system; it is not used after this point.
            _drawableTypeArrayIcon.recycle();


            // 기존 리스트뷰를 dday(순) 순서로 정렬해서 적용
            if (!myDdayItemList.isEmpty()) {
                // Sorts by absolute day count, nearest first. For example, items at D-10, D+2 and
                // D-5 come out as D+2, D-5, D-10.
                myDdayItemList.sort(new NotificationHelper.DdayNumComparator());

                // The loop stops as soon as i passes the end of the list, and the layout has four
                // rows, filled from the first four sorted items.
                for (int i = 0; i <= 4; i++) {
                    if (i < myDdayItemList.size()) {
                        try {

                            // The icon was resolved per row during the query, so this takes that
                            // row's icon rather than the last one loaded.
                            DdayItem item = myDdayItemList.get(i);
                            drawableMain = item.getIconDrawable();

                            Logger.logInfo("TordaRoNotificationManager", "DDAY", "sendNotificationForNotiPreview() - DbId : " + item.getDbid());

                            // Each row opens ViewDDayActivity for its own entry, carrying the
                            // database id as INTENT_DDAY_ID.
                            Intent notificationIntent = new Intent(_context, ViewDDayActivity.class);
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            notificationIntent.putExtra("INTENT_DDAY_ID", item.getDbid());
                            notificationIntent.putExtra("INTENT_REFER", 3);


                            PendingIntent contentIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Using the row's database id as the request code gives each row a
                                // distinct PendingIntent; with a shared code the platform would
                                // treat intents that differ only in extras as the same one.
                                contentIntent = PendingIntent.getActivity(_context, item.getDbid(), notificationIntent, PendingIntent.FLAG_MUTABLE);
                            } else {
                                contentIntent = PendingIntent.getActivity(_context, item.getDbid(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            // Row 1 of the layout; the blocks for rows 2 to 4 repeat this logic
                            // with their own view ids.
                            if (i == 0) {
                                remoteViews.setTextViewText(R.id.notification_appwidget_text_01, item.getTitle());
                                remoteViews.setTextViewText(R.id.notification_appwidget_dday_01, item.getDdayCalc());
                                // Exact string match on getKind: "0", "+0", "-0", "1", "+1" and "-1" get
                                // a date colour, and anything else gets transparent_white.
                                switch (item.getDdayKind()) {
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_01, ContextCompat.getColor(_context, R.color.color_date_normal));
                                        break;
                                    case "1":
                                    case "+1":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_01, ContextCompat.getColor(_context, R.color.color_date_minus));
                                        break;
                                    case "-1":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_01, ContextCompat.getColor(_context, R.color.color_date_plus));
                                        break;
                                    default:
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_01, ContextCompat.getColor(_context, R.color.transparent_white));
                                        break;
                                }

                                // With no saved image the type icon is shown. A null image path
                                // would throw here and leave this row unfilled through the row's
                                // catch.
                                if (item.getImageSrc().isEmpty()) {
                                    bm_main = drawableToBitmap(drawableMain);
                                    remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_01, bm_main);
                                } else {
                                    File imgFileMain = new File(item.getImageSrc());
                                    if (imgFileMain.exists()) {
                                        try {
                                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                            // inSampleSize 4 decodes at a quarter of the width and
                                            // height, so a 4000x3000 photo becomes 1000x750,
                                            // keeping the bitmap sent with the RemoteViews small.
                                            bitmapOptions.inSampleSize = 4;
                                            Bitmap bitmap = BitmapFactory.decodeFile(imgFileMain.getAbsolutePath(), bitmapOptions);
                                            // decodeFile returns null for a file it cannot decode,
                                            // so that case throws here and the catch below falls
                                            // back to the type icon.
                                            if (bitmap.getWidth() <= 0 && bitmap.getHeight() <= 0) {
                                                bm_main = drawableToBitmap(drawableMain);
                                                remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_01, bm_main);
                                            } else {
                                                remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_01, (BitmapUtils.getRoundedBitmap(bitmap, 5)));
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("TordaRoNotificationManager", "DDAY", e);
                                            bm_main = drawableToBitmap(drawableMain);
                                            remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_01, bm_main);
                                        }
                                    } else {
                                        bm_main = drawableToBitmap(drawableMain);
                                        remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_01, bm_main);
                                    }
                                }
                                // Both the row container and its image get the same PendingIntent,
                                // so a tap anywhere on the row opens that entry.
                                remoteViews.setOnClickPendingIntent(R.id.ll_item_01, contentIntent);
                                remoteViews.setOnClickPendingIntent(R.id.notification_appwidget_img_01, contentIntent);
                            }
                            // Row 2, same steps as row 1 with the _02 view ids.
                            if (i == 1) {
                                remoteViews.setTextViewText(R.id.notification_appwidget_text_02, item.getTitle());
                                remoteViews.setTextViewText(R.id.notification_appwidget_dday_02, item.getDdayCalc());
                                switch (item.getDdayKind()) {
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_02, ContextCompat.getColor(_context, R.color.color_date_normal));
                                        break;
                                    case "1":
                                    case "+1":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_02, ContextCompat.getColor(_context, R.color.color_date_minus));
                                        break;
                                    case "-1":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_02, ContextCompat.getColor(_context, R.color.color_date_plus));
                                        break;
                                    default:
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_02, ContextCompat.getColor(_context, R.color.transparent_white));
                                        break;
                                }
                                if (item.getImageSrc().isEmpty()) {
                                    bm_main = drawableToBitmap(drawableMain);
                                    remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_02, bm_main);
                                } else {
                                    File imgFileMain = new File(item.getImageSrc());
                                    if (imgFileMain.exists()) {
                                        try {
                                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                            bitmapOptions.inSampleSize = 4;
                                            Bitmap bitmap = BitmapFactory.decodeFile(imgFileMain.getAbsolutePath(), bitmapOptions);
                                            if (bitmap.getWidth() <= 0 && bitmap.getHeight() <= 0) {
                                                bm_main = drawableToBitmap(drawableMain);
                                                remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_02, bm_main);
                                            } else {
                                                remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_02, (BitmapUtils.getRoundedBitmap(bitmap, 5)));
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("TordaRoNotificationManager", "DDAY", e);
                                            bm_main = drawableToBitmap(drawableMain);
                                            remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_02, bm_main);
                                        }
                                    } else {
                                        bm_main = drawableToBitmap(drawableMain);
                                        remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_02, bm_main);
                                    }
                                }
                                remoteViews.setOnClickPendingIntent(R.id.ll_item_02, contentIntent);
                                remoteViews.setOnClickPendingIntent(R.id.notification_appwidget_img_02, contentIntent);
                            }
                            // Row 3, same steps as row 1 with the _03 view ids.
                            if (i == 2) {
                                remoteViews.setTextViewText(R.id.notification_appwidget_text_03, item.getTitle());
                                remoteViews.setTextViewText(R.id.notification_appwidget_dday_03, item.getDdayCalc());
                                switch (item.getDdayKind()) {
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_03, ContextCompat.getColor(_context, R.color.color_date_normal));
                                        break;
                                    case "1":
                                    case "+1":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_03, ContextCompat.getColor(_context, R.color.color_date_minus));
                                        break;
                                    case "-1":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_03, ContextCompat.getColor(_context, R.color.color_date_plus));
                                        break;
                                    default:
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_03, ContextCompat.getColor(_context, R.color.transparent_white));
                                        break;
                                }
                                if (item.getImageSrc().isEmpty()) {
                                    bm_main = drawableToBitmap(drawableMain);
                                    remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_03, bm_main);
                                } else {
                                    File imgFileMain = new File(item.getImageSrc());
                                    if (imgFileMain.exists()) {
                                        try {
                                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                            bitmapOptions.inSampleSize = 4;
                                            Bitmap bitmap = BitmapFactory.decodeFile(imgFileMain.getAbsolutePath(), bitmapOptions);
                                            if (bitmap.getWidth() <= 0 && bitmap.getHeight() <= 0) {
                                                bm_main = drawableToBitmap(drawableMain);
                                                remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_03, bm_main);
                                            } else {
                                                remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_03, (BitmapUtils.getRoundedBitmap(bitmap, 5)));
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("TordaRoNotificationManager", "DDAY", e);
                                            bm_main = drawableToBitmap(drawableMain);
                                            remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_03, bm_main);
                                        }
                                    } else {
                                        bm_main = drawableToBitmap(drawableMain);
                                        remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_03, bm_main);
                                    }
                                }
                                remoteViews.setOnClickPendingIntent(R.id.ll_item_03, contentIntent);
                                remoteViews.setOnClickPendingIntent(R.id.notification_appwidget_img_03, contentIntent);
                            }
                            // Row 4, same steps as row 1 with the _04 view ids.
                            if (i == 3) {
                                remoteViews.setTextViewText(R.id.notification_appwidget_text_04, item.getTitle());
                                remoteViews.setTextViewText(R.id.notification_appwidget_dday_04, item.getDdayCalc());
                                switch (item.getDdayKind()) {
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_04, ContextCompat.getColor(_context, R.color.color_date_normal));
                                        break;
                                    case "1":
                                    case "+1":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_04, ContextCompat.getColor(_context, R.color.color_date_minus));
                                        break;
                                    case "-1":
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_04, ContextCompat.getColor(_context, R.color.color_date_plus));
                                        break;
                                    default:
                                        remoteViews.setTextColor(R.id.notification_appwidget_dday_04, ContextCompat.getColor(_context, R.color.transparent_white));
                                        break;
                                }
                                if (item.getImageSrc().isEmpty()) {

                                    bm_main = drawableToBitmap(drawableMain);
                                    remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_04, bm_main);

                                } else {
                                    File imgFileMain = new File(item.getImageSrc());
                                    if (imgFileMain.exists()) {
                                        try {
                                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                            bitmapOptions.inSampleSize = 4;
                                            Bitmap bitmap = BitmapFactory.decodeFile(imgFileMain.getAbsolutePath(), bitmapOptions);
                                            if (bitmap.getWidth() <= 0 && bitmap.getHeight() <= 0) {
                                                bm_main = drawableToBitmap(drawableMain);
                                                remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_04, bm_main);
                                            } else {
                                                remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_04, (BitmapUtils.getRoundedBitmap(bitmap, 5)));
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("TordaRoNotificationManager", "DDAY", e);
                                            bm_main = drawableToBitmap(drawableMain);
                                            remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_04, bm_main);
                                        }
                                    } else {
                                        bm_main = drawableToBitmap(drawableMain);
                                        remoteViews.setImageViewBitmap(R.id.notification_appwidget_img_04, bm_main);
                                    }
                                }
                                remoteViews.setOnClickPendingIntent(R.id.ll_item_04, contentIntent);
                                remoteViews.setOnClickPendingIntent(R.id.notification_appwidget_img_04, contentIntent);
                            }
                        } catch (Exception e) {
                            Logger.logError("TordaRoNotificationManager", "DDAY", e);
                        }
                    } else {
                        // Leaves the loop once there are fewer than five items, since no later
                        // index can be in range.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Query or parsing failures end up here; the rows filled before the failure stay in
            // the layout, and the posting stage still runs.
            Logger.logError("TordaRoNotificationManager", "DDAY", e);
        }

        try {
            // Posts on channel 03, the channel registered in createChannel for this preview.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "strChannelMsgSmartDDayID03");

            Intent notificationIntent = new Intent(_context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int intRequestCode = (int) System.currentTimeMillis();
            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(_context, intRequestCode, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(_context, intRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // setContent replaces the standard notification body with the filled layout; the title
            // and text still serve where the custom view is not used.
            builder.setContentTitle(_context.getString(R.string.top_info))
                    .setContentText(_context.getString(R.string.channel_description_background))
                    .setDefaults(34)
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .setWhen(0)
                    .setOnlyAlertOnce(true)
                    .setContent(remoteViews)
                    .setContentIntent(contentIntent);

            // Cancels when the query found no rows or the status is false; posts only when the
            // status is true and at least one row was counted. For example, 3 rows with status
            // false cancels, and 2 rows with status true posts.
            if(numItems < 1 ? true : !_status) {
                getManager(_context).cancel(3);
            }else {
                getManager(_context).notify(3, builder.build());
            }
        } catch (Exception e) {
            Logger.logError("TordaRoNotificationManager", "DDAY", e);
        }
    }

    /**
     * Orders DdayItems by getDdayNum, smallest first; the preview uses it to put the nearest dates
     * at the top.
     */
    public static class DdayNumComparator implements Comparator<DdayItem> {

        @Override
        public int compare(DdayItem ex1, DdayItem ex2) {
            // Compares the values instead of subtracting them, so large day counts of opposite
            // sign cannot overflow int and flip the order.
            if (ex1.getDdayNum() > ex2.getDdayNum())
                return 1;
            else if (ex1.getDdayNum() < ex2.getDdayNum())
                return -1;
            else
                return 0;
        }
    }


}
