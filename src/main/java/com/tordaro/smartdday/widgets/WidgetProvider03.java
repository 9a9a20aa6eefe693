/*
 * Drives a home-screen app widget that lists up to six D-day entries from the local database, with
 * the smallest day count first. onReceive and onUpdate store the context in the static appContext,
 * then onUpdate asks the AppWidgetManager for every instance of this provider and calls
 * displayWidget for each. displayWidget reloads the static typeCodes and queries the rows flagged
 * for the widget. It turns each row into a DdayItem with its computed day count, sorts the items
 * by the absolute count, and writes the first six into numbered slots of one RemoteViews. The
 * views are pushed through this provider's ComponentName, and appContext must be set before
 * displayWidget runs because the date pattern and the item intents read it.
 */
package com.tordaro.smartdday.widgets;

import app.date.Logger;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.ViewDDayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import dday.model.BitmapUtils;

import app.dday.DbManager;

import app.date.CommonUtils;
import app.date.DateUtils;
import dday.model.DdayEntry;
import dday.model.DdayItem;

/**
 * Static state shared by every call: appContext is written in onReceive and onUpdate and read
 * inside displayWidget. typeCodes is refilled from resources at the start of each displayWidget,
 * so indexOfTypeCode can only be called once that has happened at least once.
 */
public class WidgetProvider03 extends AppWidgetProvider {

    // --- member fields ---
    static Context appContext;
    /**
     * A code's position in this array is used directly as the index into R.array.dday_type_icons
     * in displayWidget, so the two resource arrays are read as parallel lists.
     */
    public static String[] typeCodes;

    /**
     * Linear, case-insensitive search where the first match wins and a code that is not found
     * returns 0, so unknown types get the first entry's icon. For example, with values {"a","b"}
     * the input "B" gives 1 and "c" gives 0. A null typeCode or a null typeCodes array throws
     * NullPointerException.
     */
    public static int indexOfTypeCode(String typeCode) {
        for (int i = 0; i < typeCodes.length; i++) {
            if (typeCode.compareToIgnoreCase(typeCodes[i]) == 0) {
                return i;
            }
        }
        return 0;
    }

    // 개별 Appwidget 화면 세팅
    public void displayWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Works in two stages: it reads all widget rows into a list while computing each entry's
        // D-day, then sorts and paints the first six into slots. The launcher intent and layout
        // are created first, so the frame and its main click target are still sent when loading
        // fails.
        Logger.logInfo("WidgetProvider03", "DDAY", "widgetDisplay()");

        try {
            ArrayList<DdayItem> arrayListDdayItems = new ArrayList<>();

            // Must be filled before the row loop, because indexOfTypeCode reads it for every row.
            typeCodes = context.getResources().getStringArray(R.array.dday_type_values);

            // Whole-widget click target that opens MainActivity, tagged with the INTENT_KIND extra
            // so the receiving activity can read where the launch came from.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("INTENT_KIND", "HOME_WIDGET_03");

            PendingIntent pendingIntent;
            // From API 31 (Build.VERSION_CODES.S) a PendingIntent must state its mutability, so
            // that branch passes FLAG_MUTABLE. Older versions use FLAG_UPDATE_CURRENT, so a
            // PendingIntent already held under request code 1001 takes this intent's extras.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // A fresh RemoteViews is built from the layout each time. updateAppWidget replaces the
            // whole view tree rather than merging with the last update, so slots that get no item
            // below show the layout's default content.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_exp_03);
            ComponentName compName = new ComponentName(context, WidgetProvider03.class);

            // Only layLine1 opens MainActivity; each filled slot gets its own detail target in the
            // loop below.
            views.setOnClickPendingIntent(R.id.layLine1, pendingIntent);

            // a failure while loading the items is logged; the widget is still updated below
            try {

                // Restricts the list to entries marked for widget display. It is appended after
                // the base where clause, which is why it starts with "and".
                String strWhereClase = " and IS_WIDGET= 'Y' ";

                Logger.logInfo("WidgetProvider03", "DDAY", "widgetDisplay() - whereClase : " + strWhereClase);

                String strQuery = "";

                strQuery += " select  a._id, a.TYPE_CODE, a.DDAY_TITLE, a.DDAY_MEMO, a.DDAY_DATE, a.DDAY_TIME, a.IS_NOTIFICATION, a.IS_WIDGET, a.IS_LOCK_SCREEN, a.ICON_CODE, a.IMAGE_SRC, a.IS_ALERT, a.DDAY_DISPLAY, a.REG_DATE, a.IS_USE ";

                strQuery += " from tb_my_dday_item a ";

                // TYPE_CODE != '' also drops NULL type codes, because a comparison with NULL is
                // never true in SQLite, so rows that reach indexOfTypeCode carry a non-null code.
                strQuery += " where a.TYPE_CODE != '' and a.IS_USE = 'Y' ";
                strQuery += strWhereClase;
                // Ascending _id gives the list its load order, which the stable sort below keeps
                // for items with equal day counts.
                strQuery += " order by _id asc  ";

                Logger.logInfo("WidgetProvider03", "DDAY", "widgetDisplay() - sql :" + strQuery);

                Cursor mCursor = null;

                DbManager dbMgr = DbManager.getInstance(context);
                // Raw query with no bind arguments. The result is read by column position, so the
                // order of the select list above fixes the indices used in the row loop.
                mCursor = dbMgr.fetchRawQuery("WidgetProvider03", strQuery, null );
                Logger.logInfo("WidgetProvider03", "DDAY","widgetDisplay() - mCursor.getCount() :" + mCursor.getCount());

                // Each per-column array is sized to the row count. count only advances when a row
                // is fully read, so it never exceeds that size, and a failed row's index is reused
                // by the next good row.
                Integer[] ddayId = new Integer[mCursor.getCount()];
                String[] ddayTypeCode = new String[mCursor.getCount()];
                String[] ddayTitle = new String[mCursor.getCount()];
                String[] ddayDate = new String[mCursor.getCount()];
                String[] isNotification = new String[mCursor.getCount()];
                String[] isWidget = new String[mCursor.getCount()];
                String[] ddayMark = new String[mCursor.getCount()];
                String[] iconCode = new String[mCursor.getCount()];
                String[] imageSrc = new String[mCursor.getCount()];

                // Generic type icon, kept only when the per-type lookup fails on the very first
                // row.
                Drawable baseIconImage = ContextCompat.getDrawable(context, R.drawable.ic_dday_type_normal_48px_line);

                // Icon resources indexed in the same order as typeCodes; this TypedArray is
                // recycled after the row loop ends.
                TypedArray typeIcons = context.getResources().obtainTypedArray(R.array.dday_type_icons);

                // count indexes the arrays and is independent of the cursor position, which moves
                // in both the success and the failure branch.
                int count = 0;
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {

                    try {

                        // Column positions follow the select list: 0 _id, 1 TYPE_CODE, 2
                        // DDAY_TITLE, 4 DDAY_DATE, 6 IS_NOTIFICATION, 7 IS_WIDGET, 9 ICON_CODE, 10
                        // IMAGE_SRC and 12 DDAY_DISPLAY.
                        ddayId[count] = mCursor.getInt(0);
                        ddayTypeCode[count] = mCursor.getString(1);
                        ddayTitle[count] = mCursor.getString(2);
                        ddayDate[count] = mCursor.getString(4);
                        ddayMark[count] =  mCursor.getString(12);

                        isNotification[count] = mCursor.getString(6);
                        isWidget[count] = mCursor.getString(7);

                        iconCode[count] = mCursor.getString(9);
                        imageSrc[count] = mCursor.getString(10);

                        Logger.logInfo("WidgetProvider03", "DDAY","widgetDisplay() alarm - db_ID, dbTypeCode, dbDDayTitle, dbDDayDate, dbDDayMark, dbImageSrc :" +
                                ddayId[count] + ", " + ddayTypeCode[count] + ", " + ddayTitle[count] + ", " + ddayDate[count]+ ", " + ddayMark[count] + ", " + imageSrc[count]);

                        int iconIndex = indexOfTypeCode(ddayTypeCode[count]);

                        // each item keeps its type icon as the fallback used below
                        try {
                            // getResourceId returns 0 when the slot holds no resource, and
                            // getDrawable then throws. The catch leaves baseIconImage as it was,
                            // which is the previous row's icon, or the generic icon on the first
                            // row.
                            baseIconImage = ContextCompat.getDrawable(context, typeIcons.getResourceId(iconIndex, 0));
                        } catch (Exception e) {
                            Logger.logError("WidgetProvider03", "DDAY", e);
                        }

                        // The returned DdayEntry supplies the display text through getTitle, a
                        // numeric string through getDate and the target date-time. getDate serves
                        // twice: kept as text it keys the slot colour, and parsed it is the sort
                        // key.
                        DdayEntry ddayEntry = DateUtils.calculateDDay(context, ddayTypeCode[count], ddayDate[count], ddayMark[count]);
                        String  strDdayCalc = ddayEntry.getTitle();
                        String strDdayKind = ddayEntry.getDate();
                        // Integer.parseInt accepts a leading + or -, so "+12" gives 12 and "-3"
                        // gives 3 after Math.abs. Past and future entries are therefore ranked by
                        // distance alone. A non-numeric value throws NumberFormatException, and
                        // the row catch then skips the row.
                        int intDdayNum = Math.abs(Integer.parseInt(ddayEntry.getDate()));
                        // Formats with the static appContext rather than the context parameter, so
                        // this line depends on onReceive or onUpdate having run first.
                        String strDdayTargetDate = ddayEntry.getDateTime().toString(DateUtils.getDatePattern(appContext));

                        Logger.logInfo("WidgetProvider03", "DDAY","widgetDisplay() - strDdayCalc : " + strDdayCalc);
                        Logger.logInfo("WidgetProvider03", "DDAY","widgetDisplay() - strDdayKind : " + strDdayKind);
                        Logger.logInfo("WidgetProvider03", "DDAY","widgetDisplay() - strDdayTargetDate : " + strDdayTargetDate);
                        Logger.logInfo("WidgetProvider03", "DDAY","widgetDisplay() - intDdayNum : " + intDdayNum);

                        // Only reached when every step above succeeded, so the list holds fully
                        // computed items, still in the cursor's _id order.
                        arrayListDdayItems.add(
                                new DdayItem(
                                        ddayTypeCode[count],
                                        ddayTitle[count],
                                        ddayDate[count],
                                        ddayMark[count],
                                        baseIconImage,
                                        iconIndex,
                                        ddayId[count],
                                        isNotification[count],
                                        isWidget[count],
                                        "",
                                        iconCode[count],
                                        imageSrc[count],
                                        strDdayCalc,
                                        strDdayKind,
                                        strDdayTargetDate,
                                        intDdayNum
                                )
                        );

                        mCursor.moveToNext();
                        count++;
                    } catch (Exception e) {
                        Logger.logError("WidgetProvider03", "DDAY", e);
                        // The cursor must advance here too, or a failing row would be read again
                        // without end. count stays unchanged, so the next good row takes over the
                        // same array index.
                        mCursor.moveToNext();
                    }

                }

                // Released once all rows are read. Painting uses only the DdayItem list, so
                // neither the cursor nor the TypedArray is needed afterwards.
                typeIcons.recycle();
                mCursor.close();

                // With no rows, every slot keeps the layout defaults and only the MainActivity
                // target is set. Sorting puts the smallest absolute count first: kinds "+10", "-2"
                // and "0" end up in the order 0, 2, 10.
                if (!arrayListDdayItems.isEmpty()) {

                    // Ordering List
                    arrayListDdayItems.sort(new DdayOrderComparator());

                    for (int i = 0; i < arrayListDdayItems.size(); i++) {

                        DdayItem ddayItem = arrayListDdayItems.get(i);
                        // Uses the icon stored in the item at load time, which is the fallback for
                        // every image path below.
                        baseIconImage = ddayItem.getIconDrawable();

                        try {

                            // Per-item detail launch carrying the database id, with INTENT_REFER
                            // passed as the fixed value 2. SINGLE_TOP with CLEAR_TOP reuses a
                            // ViewDDayActivity already in the task, clearing the activities above
                            // it, instead of stacking a new one.
                            Intent myIntent = new Intent(appContext, ViewDDayActivity.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
                            myIntent.putExtra("INTENT_DDAY_ID", ddayItem.getDbid());
                            myIntent.putExtra("INTENT_REFER", 2);
                            PendingIntent pending;
                            // The database id serves as the request code, so each item gets its
                            // own PendingIntent. PendingIntents that differ only in extras count
                            // as the same one, so a shared code would make every slot open the
                            // same entry.
                            pending = android.os.Build.VERSION.SDK_INT    >= Build.VERSION_CODES.S ?
                                    PendingIntent.getActivity(context, ddayItem.getDbid(), myIntent, PendingIntent.FLAG_MUTABLE) :
                                    PendingIntent.getActivity(context, ddayItem.getDbid(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // i selects the slot: indices 0 to 5 map to the views suffixed 01 to
                            // 06, and each slot is filled by the same steps.
                            if (i == 0) {
                                /******************************************
                                 * set Widget 01
                                 ******************************************/

                                views.setTextViewText(R.id.dDay01, ddayItem.getTitle());
                                views.setTextViewText(R.id.ddayDate01, ddayItem.getDdayCalc());
                                views.setTextViewText(R.id.ddayTime01, ddayItem.getTargetDate());

                                // "0", "-0" and "+0" all take the today colour. "1"/"+1" and "-1"
                                // have their own colours, and any other code gets the normal colour.
                                switch(ddayItem.getDdayKind()){
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        views.setTextColor(R.id.ddayDate01, ContextCompat.getColor(context, R.color.colorEventToday));
                                        break;
                                    case "1":
                                    case "+1":
                                        views.setTextColor(R.id.ddayDate01, ContextCompat.getColor(context, R.color.colorEventRemained));
                                        break;
                                    case "-1":
                                        views.setTextColor(R.id.ddayDate01, ContextCompat.getColor(context, R.color.colorEventExpired));
                                        break;
                                    default:
                                        views.setTextColor(R.id.ddayDate01, ContextCompat.getColor(context, R.color.colorEventNormal));
                                }

                                // Slot image: an empty path shows the type icon, and otherwise the
                                // file is decoded if it exists. A missing file, a failed decode or
                                // a zero-sized result all fall back to the same icon.
                                if ( ddayItem.getImageSrc().isEmpty() ) {
                                    views.setImageViewBitmap(R.id.idIcon01, CommonUtils.drawableToBitmap(baseIconImage));
                                } else {

                                    File eventImgSrc = new File(ddayItem.getImageSrc());
                                    if(eventImgSrc.exists()) {

                                        Bitmap myBitmap;

                                        try {

                                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                            // Decodes at a quarter of the width and height, so a
                                            // 4000x3000 photo becomes 1000x750 and has 16 times
                                            // fewer pixels to copy into the RemoteViews.
                                            bmOptions.inSampleSize = 4;
                                            // decodeFile returns null when the file can't be
                                            // decoded. getWidth below then throws, and the catch
                                            // shows the icon instead.
                                            myBitmap = BitmapFactory.decodeFile(eventImgSrc.getAbsolutePath(), bmOptions);

                                            if (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0) {
                                                views.setImageViewBitmap(R.id.idIcon01, BitmapUtils.getRoundedBitmap(myBitmap, 5));
                                            } else {
                                                views.setImageViewBitmap(R.id.idIcon01, CommonUtils.drawableToBitmap(baseIconImage));
                                            }

                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider03", "DDAY", e);
                                            views.setImageViewBitmap(R.id.idIcon01, CommonUtils.drawableToBitmap(baseIconImage));
                                        }

                                    }
                                    else{
                                        views.setImageViewBitmap(R.id.idIcon01, CommonUtils.drawableToBitmap(baseIconImage));
                                    }
                                }

                                // The same detail target goes on the slot layout, title, d-day
                                // text and icon, but the time text gets none.
                                views.setOnClickPendingIntent(R.id.idLayout01, pending);
                                views.setOnClickPendingIntent(R.id.dDay01, pending);
                                views.setOnClickPendingIntent(R.id.ddayDate01, pending);
                                views.setOnClickPendingIntent(R.id.idIcon01, pending);

                            } else if (i == 1) {
                                /******************************************
                                 * set Widget 02
                                 ******************************************/

                                views.setTextViewText(R.id.dDay02, ddayItem.getTitle());
                                views.setTextViewText(R.id.ddayDate02, ddayItem.getDdayCalc());
                                views.setTextViewText(R.id.ddayTime02, ddayItem.getTargetDate());

                                // Same kind-to-colour mapping as the first slot, applied to
                                // ddayDate02.
                                switch(ddayItem.getDdayKind()){
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        views.setTextColor(R.id.ddayDate02, ContextCompat.getColor(context, R.color.colorEventToday));
                                        break;
                                    case "1":
                                    case "+1":
                                        views.setTextColor(R.id.ddayDate02, ContextCompat.getColor(context, R.color.colorEventRemained));
                                        break;
                                    case "-1":
                                        views.setTextColor(R.id.ddayDate02, ContextCompat.getColor(context, R.color.colorEventExpired));
                                        break;
                                    default:
                                        views.setTextColor(R.id.ddayDate02, ContextCompat.getColor(context, R.color.colorEventNormal));
                                }

                                // Same image fallback order as the first slot, writing to
                                // idIcon02.
                                if ( ddayItem.getImageSrc().isEmpty() ) {
                                    views.setImageViewBitmap(R.id.idIcon02,  CommonUtils.drawableToBitmap(baseIconImage));
                                } else {
                                    File eventImgSrc = new File(ddayItem.getImageSrc());
                                    if(eventImgSrc.exists()) {

                                        Bitmap myBitmap;
                                        try {

                                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                            bmOptions.inSampleSize = 4;

                                            myBitmap = BitmapFactory.decodeFile(eventImgSrc.getAbsolutePath(), bmOptions);


                                            if (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0) {
                                                views.setImageViewBitmap(R.id.idIcon02, BitmapUtils.getRoundedBitmap(myBitmap, 5));
                                            } else {
                                                views.setImageViewBitmap(R.id.idIcon02, CommonUtils.drawableToBitmap(baseIconImage));
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider03", "DDAY", e);
                                            views.setImageViewBitmap(R.id.idIcon02, CommonUtils.drawableToBitmap(baseIconImage));
                                        }

                                    }
                                    else{
                                        views.setImageViewBitmap(R.id.idIcon02, CommonUtils.drawableToBitmap(baseIconImage));
                                    }

                                }

                                // Second slot's click targets, all sharing this item's
                                // PendingIntent.
                                views.setOnClickPendingIntent(R.id.idLayout02, pending);
                                views.setOnClickPendingIntent(R.id.dDay02, pending);
                                views.setOnClickPendingIntent(R.id.ddayDate02, pending);
                                views.setOnClickPendingIntent(R.id.idIcon02, pending);

                            } else if (i == 2) {

                                // Third slot, filled by the same steps as the first two with the
                                // 03 view ids.
                                views.setTextViewText(R.id.dDay03, ddayItem.getTitle());
                                views.setTextViewText(R.id.ddayDate03, ddayItem.getDdayCalc());
                                views.setTextViewText(R.id.ddayTime03, ddayItem.getTargetDate());

                                // Colour keyed on the raw kind string, so only the exact spellings
                                // listed get the special colours; "2" and "-5" both take the
                                // normal colour.
                                switch(ddayItem.getDdayKind()){
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        views.setTextColor(R.id.ddayDate03, ContextCompat.getColor(context, R.color.colorEventToday));
                                        break;
                                    case "1":
                                    case "+1":
                                        views.setTextColor(R.id.ddayDate03, ContextCompat.getColor(context, R.color.colorEventRemained));
                                        break;
                                    case "-1":
                                        views.setTextColor(R.id.ddayDate03, ContextCompat.getColor(context, R.color.colorEventExpired));
                                        break;
                                    default:
                                        views.setTextColor(R.id.ddayDate03, ContextCompat.getColor(context, R.color.colorEventNormal));
                                }

                                // A file that exists but decodes to null still shows the icon,
                                // through the catch below.
                                if ( ddayItem.getImageSrc().isEmpty() ) {
                                    views.setImageViewBitmap(R.id.idIcon03,  CommonUtils.drawableToBitmap(baseIconImage));
                                } else {
                                    File eventImgSrc = new File(ddayItem.getImageSrc());
                                    if(eventImgSrc.exists()) {

                                        Bitmap myBitmap;

                                        try {

                                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                            bmOptions.inSampleSize = 4;

                                            myBitmap = BitmapFactory.decodeFile(eventImgSrc.getAbsolutePath(), bmOptions);
                                            if (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0) {
                                                views.setImageViewBitmap(R.id.idIcon03, BitmapUtils.getRoundedBitmap(myBitmap, 5));
                                            } else {
                                                views.setImageViewBitmap(R.id.idIcon03, CommonUtils.drawableToBitmap(baseIconImage));
                                            }

                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider03", "DDAY", e);
                                            views.setImageViewBitmap(R.id.idIcon03, CommonUtils.drawableToBitmap(baseIconImage));
                                        }
                                    }else{
                                        views.setImageViewBitmap(R.id.idIcon03, CommonUtils.drawableToBitmap(baseIconImage));
                                    }

                                }

                                // Third slot's click targets, all sharing this item's
                                // PendingIntent.
                                views.setOnClickPendingIntent(R.id.idLayout03, pending);
                                views.setOnClickPendingIntent(R.id.dDay03, pending);
                                views.setOnClickPendingIntent(R.id.ddayDate03, pending);
                                views.setOnClickPendingIntent(R.id.idIcon03, pending);

                            } else if (i == 3) {

                                // Fourth slot, same steps with the 04 view ids.
                                views.setTextViewText(R.id.dDay04, ddayItem.getTitle());
                                views.setTextViewText(R.id.ddayDate04, ddayItem.getDdayCalc());
                                views.setTextViewText(R.id.ddayTime04, ddayItem.getTargetDate());

                                // Same mapping as the earlier slots, applied to ddayDate04.
                                switch(ddayItem.getDdayKind()){
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        views.setTextColor(R.id.ddayDate04, ContextCompat.getColor(context, R.color.colorEventToday));
                                        break;
                                    case "1":
                                    case "+1":
                                        views.setTextColor(R.id.ddayDate04, ContextCompat.getColor(context, R.color.colorEventRemained));
                                        break;
                                    case "-1":
                                        views.setTextColor(R.id.ddayDate04, ContextCompat.getColor(context, R.color.colorEventExpired));
                                        break;
                                    default:
                                        views.setTextColor(R.id.ddayDate04, ContextCompat.getColor(context, R.color.colorEventNormal));
                                }

                                // Icon fallback and sampled decode as in the earlier slots,
                                // writing to idIcon04.
                                if ( ddayItem.getImageSrc().isEmpty() ) {
                                    views.setImageViewBitmap(R.id.idIcon04,  CommonUtils.drawableToBitmap(baseIconImage));
                                } else {
                                    File eventImgSrc = new File(ddayItem.getImageSrc());
                                    if(eventImgSrc.exists()) {

                                        Bitmap myBitmap;

                                        try {

                                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                            bmOptions.inSampleSize = 4;


                                            myBitmap = BitmapFactory.decodeFile(eventImgSrc.getAbsolutePath(), bmOptions);


                                            if (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0) {
                                                views.setImageViewBitmap(R.id.idIcon04, BitmapUtils.getRoundedBitmap(myBitmap, 5));
                                            } else {
                                                views.setImageViewBitmap(R.id.idIcon04, CommonUtils.drawableToBitmap(baseIconImage));
                                            }

                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider03", "DDAY", e);
                                            views.setImageViewBitmap(R.id.idIcon04, CommonUtils.drawableToBitmap(baseIconImage));
                                        }

                                    }else{
                                        views.setImageViewBitmap(R.id.idIcon04, CommonUtils.drawableToBitmap(baseIconImage));
                                    }

                                }

                                // Fourth slot's click targets, all sharing this item's
                                // PendingIntent.
                                views.setOnClickPendingIntent(R.id.idLayout04, pending);
                                views.setOnClickPendingIntent(R.id.dDay04, pending);
                                views.setOnClickPendingIntent(R.id.ddayDate04, pending);
                                views.setOnClickPendingIntent(R.id.idIcon04, pending);

                            } else if (i == 4) {

                                // Fifth slot, same steps with the 05 view ids.
                                views.setTextViewText(R.id.dDay05, ddayItem.getTitle());
                                views.setTextViewText(R.id.ddayDate05, ddayItem.getDdayCalc());
                                views.setTextViewText(R.id.ddayTime05, ddayItem.getTargetDate());

                                // Same kind-to-colour mapping, applied to ddayDate05.
                                switch(ddayItem.getDdayKind()){
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        views.setTextColor(R.id.ddayDate05, ContextCompat.getColor(context, R.color.colorEventToday));
                                        break;
                                    case "1":
                                    case "+1":
                                        views.setTextColor(R.id.ddayDate05, ContextCompat.getColor(context, R.color.colorEventRemained));
                                        break;
                                    case "-1":
                                        views.setTextColor(R.id.ddayDate05, ContextCompat.getColor(context, R.color.colorEventExpired));
                                        break;
                                    default:
                                        views.setTextColor(R.id.ddayDate05, ContextCompat.getColor(context, R.color.colorEventNormal));
                                }

                                // Same image handling, writing to idIcon05.
                                if ( ddayItem.getImageSrc().isEmpty() ) {
                                    views.setImageViewBitmap(R.id.idIcon05,  CommonUtils.drawableToBitmap(baseIconImage));
                                } else {
                                    File eventImgSrc = new File(ddayItem.getImageSrc());
                                    if(eventImgSrc.exists()) {

                                        Bitmap myBitmap;

                                        try {


                                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                            bmOptions.inSampleSize = 4;
                                            myBitmap = BitmapFactory.decodeFile(eventImgSrc.getAbsolutePath(), bmOptions);

                                            if (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0) {
                                                views.setImageViewBitmap(R.id.idIcon05, BitmapUtils.getRoundedBitmap(myBitmap, 5));
                                            } else {
                                                views.setImageViewBitmap(R.id.idIcon05, CommonUtils.drawableToBitmap(baseIconImage));
                                            }

                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider03", "DDAY", e);
                                            views.setImageViewBitmap(R.id.idIcon05, CommonUtils.drawableToBitmap(baseIconImage));
                                        }

                                    }else{
                                        views.setImageViewBitmap(R.id.idIcon05, CommonUtils.drawableToBitmap(baseIconImage));
                                    }
                                }

                                // Fifth slot's click targets, all sharing this item's
                                // PendingIntent.
                                views.setOnClickPendingIntent(R.id.idLayout05, pending);
                                views.setOnClickPendingIntent(R.id.dDay05, pending);
                                views.setOnClickPendingIntent(R.id.ddayDate05, pending);
                                views.setOnClickPendingIntent(R.id.idIcon05, pending);

                            } else if (i == 5) {

                                // Sixth and last slot, same steps with the 06 view ids;
                                // lower-ranked items have no place in the layout.
                                views.setTextViewText(R.id.dDay06, ddayItem.getTitle());
                                views.setTextViewText(R.id.ddayDate06, ddayItem.getDdayCalc());
                                views.setTextViewText(R.id.ddayTime06, ddayItem.getTargetDate());

                                // Same kind-to-colour mapping, applied to ddayDate06.
                                switch(ddayItem.getDdayKind()){
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        views.setTextColor(R.id.ddayDate06, ContextCompat.getColor(context, R.color.colorEventToday));
                                        break;
                                    case "1":
                                    case "+1":
                                        views.setTextColor(R.id.ddayDate06, ContextCompat.getColor(context, R.color.colorEventRemained));
                                        break;
                                    case "-1":
                                        views.setTextColor(R.id.ddayDate06, ContextCompat.getColor(context, R.color.colorEventExpired));
                                        break;
                                    default:
                                        views.setTextColor(R.id.ddayDate06, ContextCompat.getColor(context, R.color.colorEventNormal));
                                }

                                // Same image handling, writing to idIcon06.
                                if ( ddayItem.getImageSrc().isEmpty() ) {
                                    views.setImageViewBitmap(R.id.idIcon06,  CommonUtils.drawableToBitmap(baseIconImage));
                                } else {
                                    File eventImgSrc = new File(ddayItem.getImageSrc());
                                    if(eventImgSrc.exists()) {

                                        Bitmap myBitmap;

                                        try {

                                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                            bmOptions.inSampleSize = 4;


                                            myBitmap = BitmapFactory.decodeFile(eventImgSrc.getAbsolutePath(), bmOptions);

                                            if (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0) {
                                                views.setImageViewBitmap(R.id.idIcon06, BitmapUtils.getRoundedBitmap(myBitmap, 5));
                                            } else {
                                                views.setImageViewBitmap(R.id.idIcon06, CommonUtils.drawableToBitmap(baseIconImage));
                                            }

                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider03", "DDAY", e);
                                            views.setImageViewBitmap(R.id.idIcon06, CommonUtils.drawableToBitmap(baseIconImage));
                                        }

                                    }else{
                                        views.setImageViewBitmap(R.id.idIcon06, CommonUtils.drawableToBitmap(baseIconImage));
                                    }
                                }

                                // Sixth slot's click targets, all sharing this item's
                                // PendingIntent.
                                views.setOnClickPendingIntent(R.id.idLayout06, pending);
                                views.setOnClickPendingIntent(R.id.dDay06, pending);
                                views.setOnClickPendingIntent(R.id.ddayDate06, pending);
                                views.setOnClickPendingIntent(R.id.idIcon06, pending);

                            }

                        } catch (Exception e) {
                            // A failure in one slot leaves that slot partly written; the loop then
                            // goes on with the next item.
                            Logger.logError("WidgetProvider03", "DDAY", e);
                        }

                        // Checked after the slot chain, so the loop stops on the seventh item,
                        // which matches no slot. Items beyond the sixth are never shown.
                        if (i > 5) {
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logError("WidgetProvider03", "DDAY", e);
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(compName, views);

        } catch (Exception e) {
            // Reached when building the launcher intent or RemoteViews fails, or when the update
            // call itself throws. In that case no update is sent and the widget keeps its last
            // content.
            Logger.logError("WidgetProvider03", "DDAY", e);
        }


    }

    /**
     * Only logs; nothing is set up here when the first instance is added.
     */
    @Override
    public void onDisabled(Context context) {
        Logger.logInfo("WidgetProvider03", "DDAY", "onDisabled()");
    }

    /**
     * Only logs; nothing is torn down here when the last instance is removed.
     */
    @Override
    public void onEnabled(Context context) {
        Logger.logInfo("WidgetProvider03", "DDAY", "onEnabled()");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive is not called, so the base class's per-action dispatch does not run. Any
        // broadcast whose extras hold a non-empty EXTRA_APPWIDGET_IDS array leads to onUpdate,
        // whatever its action.
        Logger.logInfo("WidgetProvider03", "DDAY", "onReceive()");

        // Set before anything else, so displayWidget has a context when it is reached through this
        // path.
        WidgetProvider03.appContext = context;

        String action = intent.getAction();
        Logger.logInfo("WidgetProvider03", "DDAY","onReceive() - action : " + action);

        Bundle extras = intent.getExtras();
        Logger.logInfo("WidgetProvider03", "DDAY","onReceive() - extras : " + extras);
        if(extras!=null) {

            // The array only decides whether to update; onUpdate fetches the full id list again
            // for itself.
            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if(appWidgetIds!=null && appWidgetIds.length>0)
            {
                onUpdate(context,
                        AppWidgetManager.getInstance(context), appWidgetIds);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ai) {
        Logger.logInfo("WidgetProvider03", "DDAY", "onUpdate()");
        // Drawing works from the id list fetched below for this provider class rather than from
        // ai.
        super.onUpdate(context, appWidgetManager, ai);

        // Also set here, so updates delivered straight to onUpdate have a context for
        // displayWidget.
        WidgetProvider03.appContext = context;

        // 모든 위젯 ID 에 대해 반복.
        // 모든 위젯ID 를 배열로 얻어옴. 이중에 앱이 해당하는 것만 작업.
        try {

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, this.getClass()));
            // Each displayWidget call reruns the query and pushes to every instance through the
            // ComponentName, so with three instances the same views are built and sent three
            // times.
            for (int appWidgetId: appWidgetIds) {
                this.displayWidget(context, appWidgetManager, appWidgetId);
            }
        } catch (Exception e) {
            // A failure while fetching the ids or drawing is logged, and this update ends without
            // rethrowing.
            Logger.logError("WidgetProvider03", "DDAY", e);
        }



    }

    /**
     * Orders items by ascending getDdayNum, the absolute day count set at load time. Returning 0
     * on ties lets ArrayList.sort, which is stable, keep the query's ascending _id order. Explicit
     * comparisons also avoid the overflow a subtraction-based compare could hit.
     */
    static class DdayOrderComparator implements Comparator<DdayItem> {
        public int compare(DdayItem o1, DdayItem o2) {
            if (o1.getDdayNum() > o2.getDdayNum()) {
                return 1;
            } else if (o1.getDdayNum() < o2.getDdayNum()) {
                return -1;
            }
            return 0;
        }
    }

}
