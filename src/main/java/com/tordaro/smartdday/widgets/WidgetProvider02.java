/*
 * Builds a home-screen widget that shows up to four D-day entries read from the local database.
 * onReceive stores the context in the static mContext and, when the extras carry widget IDs, calls
 * onUpdate, which calls displayWidget once per installed instance. displayWidget queries the rows
 * flagged for the widget, turns each into a DdayItem with its computed day count, sorts them by
 * the absolute count, and fills four fixed slots with text, colour, cover image and a tap target.
 * The static tgTypeCodes and mContext must be set before idxOfCode and displayWidget read them,
 * which the update path does.
 */
package com.tordaro.smartdday.widgets;

import app.date.CommonUtils;
import app.date.DateUtils;
import app.date.Logger;
import app.dday.DbManager;
import dday.model.BitmapUtils;
import dday.model.DdayEntry;
import dday.model.DdayItem;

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

public class WidgetProvider02 extends AppWidgetProvider {

    /**
     * Type codes loaded from the a_array_home_bg_types resource on each displayWidget call.
     * idxOfCode searches it, so it must be filled before that method runs. Its positions line up
     * with a_array_home_bg_drawables, because the same index picks the drawable.
     */
    public static String [] tgTypeCodes;
    /**
     * Context saved by onReceive and onUpdate and read inside displayWidget for the date pattern
     * and the item Intents. displayWidget therefore depends on one of those two methods having run
     * first.
     */
    static Context mContext;

    /**
     * Orders DdayItems by getDdayNum, smallest first. Because that number is an absolute day
     * distance, the entries closest to today, past or future, sort to the front.
     */
    static class DdayNumComparator implements Comparator<DdayItem> {
        /**
         * Equal distances return 0. ArrayList.sort is stable, so tied items keep the ascending _id
         * order the query produced; for example, items 3 days before and 3 days after today stay
         * in _id order.
         */
        @Override
        public int compare(DdayItem item1, DdayItem item2) {
            if(item1.getDdayNum() > item2.getDdayNum())           // 오름차순 정렬
                return 1;
            else if(item1.getDdayNum() < item2.getDdayNum())
                return -1;
            else
                return 0;
        }
    }

    /**
     * Linear search for a type code in tgTypeCodes, returning its position for use as an index
     * into the parallel drawable array.
     */
    public static int idxOfCode(final String code) {
        int i = 0;
        for(i = 0; i < tgTypeCodes.length; i++) {
            // Comparison ignores case, so "ab" and "AB" resolve to the same position.
            if(0 == code.compareToIgnoreCase(tgTypeCodes[i]))
                return (i);
        }
        // A code with no match maps to position 0, so an unknown type still gets the first
        // drawable rather than an invalid index.
        return (0);
    }

    /**
     * Only writes a log line; no widget state is set up here.
     */
    @Override
    public void onEnabled(Context context) {
        Logger.logInfo("WidgetProvider02", "DDAY", "onEnabled()");
    }

    /**
     * Rebuilds the whole widget view from the database and pushes it. Each stage sits in its own
     * try, so a failing row, slot or query is logged and the rest still proceeds. The appWidgetId
     * argument is not read; the push goes to the component as a whole.
     */
    public void displayWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay()");

        try {

            // Collects one DdayItem per readable row; rows that throw while being read are left
            // out.
            ArrayList<DdayItem> alDdayItem = new ArrayList <>();

            // Reloaded on every display so that idxOfCode, called below, sees the current resource
            // values.
            tgTypeCodes = context.getResources().getStringArray(R.array.a_array_home_bg_types);

            // Target for tapping the widget background. CLEAR_TOP and NEW_TASK are needed because
            // the activity is launched from outside any app task.
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra tells MainActivity which widget opened it.
            launchIntent.putExtra("INTENT_KIND", "HOME_WIDGET_02");

            // PendingIntent 생성
            PendingIntent pendingIntent;
            // From Android 12 (API 31) a PendingIntent must declare its mutability, so the newer
            // branch passes FLAG_MUTABLE; older versions take FLAG_UPDATE_CURRENT. Request code
            // 1001 keeps it apart from the per-item intents, whose request codes are database ids.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(context, 1001, launchIntent, PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(context, 1001, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // A fresh RemoteViews starts from the layout's defaults, so slots that no item fills
            // show whatever the layout defines.
            RemoteViews mViews = new RemoteViews(context.getPackageName(), R.layout.widget_b_01);
            // Identifies this provider class; updateAppWidget below uses it to reach every placed
            // instance at once.
            ComponentName thisWidget = new ComponentName(context, WidgetProvider02.class);

            // 위젯 클릭 이벤트 처리
            mViews.setOnClickPendingIntent(R.id.b_01_ly_base, pendingIntent);

            // If the query or the sorting fails, this catch still lets the view with only the
            // background click handler be pushed below.
            try {
                Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay() - whereClase : " + " and IS_WIDGET= 'Y' ");

                // 전체 목록 조회
                String sql = " select  a._id, a.TYPE_CODE, a.DDAY_TITLE, a.DDAY_MEMO, a.DDAY_DATE, a.DDAY_TIME, a.IS_NOTIFICATION, a.IS_WIDGET, a.IS_LOCK_SCREEN, a.ICON_CODE, a.IMAGE_SRC, a.IS_ALERT, a.DDAY_DISPLAY, a.REG_DATE, a.IS_USE  from tb_my_dday_item a  where a.TYPE_CODE != '' and a.IS_USE = 'Y' "
                        + " and IS_WIDGET= 'Y' " + " order by " + "_id" + " asc  ";
                // The SQL has no caller input. It keeps rows with a non-empty TYPE_CODE, IS_USE =
                // 'Y' and IS_WIDGET = 'Y', ordered by _id ascending.
                Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay() - sql :" + sql);

                // The cursor is closed after the row loop. Its column positions follow the select
                // list, so reordering that list breaks every getInt and getString index below.
                Cursor mCursor = DbManager.getInstance(context).fetchRawQuery("WidgetProvider02", sql, null);
                // Row count sizes the scratch arrays, so intIndex can never pass their end.
                int arrSize = mCursor.getCount();
                Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay() - mCursor.getCount() :" + mCursor.getCount());

                // On an empty result isAfterLast is true straight away, so the loop body never
                // runs and the list stays empty.
                mCursor.moveToFirst(); // 커서가 첫번째 레코드를 가리키도록 한다

                // Per-row scratch arrays. Only the current intIndex slot is read, and each value
                // is copied into the DdayItem.
                Integer [] arrDB_ID = new Integer[arrSize];
                String[] arrDbTypeCode = new String[arrSize];
                String[] arrDbDdayTitle = new String[arrSize];
                String[] arrDbDdayDate = new String[arrSize];
                String[] arrDbDdayMark = new String[arrSize];

                String[] arrDbIsNoti = new String[arrSize];
                String[] arrDbIsWidget = new String[arrSize];
                String[] arrDbIconCode = new String[arrSize];
                String[] arrDbImageSrc = new String[arrSize];

                // Placeholder cover until a row supplies its own drawable. Each row keeps the
                // drawable of its type, and each slot below without a usable image falls back to
                // its own item's drawable.
                Drawable dr = ContextCompat.getDrawable(context, R.drawable.b_01_icon_place_off);

                // Advances only after a row succeeds. After a failed row the next row overwrites
                // the same slot.
                int intIndex = 0;

                // Drawable array indexed by the position idxOfCode returns; it is recycled once
                // the loop ends.
                TypedArray ta_drawables = context.getResources().obtainTypedArray(R.array.a_array_home_bg_drawables);

                // Each row ends with moveToNext on both the success and the failure paths, which
                // keeps the loop from spinning on a bad row.
                while (!mCursor.isAfterLast()) {

                    // 실패한 레코드는 건너뛴다
                    try {
                        // Index map into the select list: 0 _id, 1 TYPE_CODE, 2 DDAY_TITLE, 4
                        // DDAY_DATE, 6 IS_NOTIFICATION, 7 IS_WIDGET, 9 ICON_CODE, 10 IMAGE_SRC, 12
                        // DDAY_DISPLAY.
                        arrDB_ID[intIndex] = mCursor.getInt(0);
                        arrDbTypeCode[intIndex] = mCursor.getString(1);
                        arrDbDdayTitle[intIndex] = mCursor.getString(2);
                        arrDbDdayDate[intIndex] = mCursor.getString(4);
                        // Column 12 is DDAY_DISPLAY, carried as the display mark passed to the
                        // D-day calculation.
                        arrDbDdayMark[intIndex] = mCursor.getString(12);

                        arrDbIsNoti[intIndex] = mCursor.getString(6);
                        arrDbIsWidget[intIndex] = mCursor.getString(7);
                        arrDbIconCode[intIndex] = mCursor.getString(9);
                        arrDbImageSrc[intIndex] = mCursor.getString(10);

                        Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay() alarm - db_ID, dbTypeCode, dbDDayTitle, dbDDayDate, dbDDayMark, dbImageSrc :"
                                + arrDB_ID[intIndex] + ", " + arrDbTypeCode[intIndex] + ", " + arrDbDdayTitle[intIndex] + ", " + arrDbDdayDate[intIndex]
                                + ", " + arrDbDdayMark[intIndex] + ", " + arrDbImageSrc[intIndex]);

                        // Position of the row's type code, falling back to 0 when the code is
                        // absent from tgTypeCodes.
                        int myIndex = idxOfCode(arrDbTypeCode[intIndex]);

                        try {
                            // getResourceId returns 0 when the entry holds no resource, and
                            // getDrawable then throws. The catch leaves dr as it was, which is the
                            // placeholder or the previous row's drawable.
                            dr = ContextCompat.getDrawable(context, ta_drawables.getResourceId(myIndex, 0));

                        } catch (Exception e) {
                            Logger.logError("WidgetProvider02", "DDAY", e);
                        }

                        // Computes the D-day text, the signed day count and the target date from
                        // the type code, stored date and display mark.
                        DdayEntry ddayEntry = DateUtils.calculateDDay(context, arrDbTypeCode[intIndex], arrDbDdayDate[intIndex], arrDbDdayMark[intIndex]);

                        String strDdayCalc = ddayEntry.getTitle();
                        // The signed count as a string. It is kept as the item's kind and later
                        // picks the date text colour, for example "-1" or "+0".
                        String strDdayKind = ddayEntry.getDate();

                        int intDdayNum = 0;
                        // Absolute value of the signed count, used only as the sort key; for
                        // example "-3" and "+3" both give 3. Integer.parseInt accepts a leading
                        // '+' sign. A non-numeric string throws here, and the row is dropped by
                        // the catch below.
                        intDdayNum = Math.abs(Integer.parseInt(ddayEntry.getDate()));

                        // Target date formatted with the app's date pattern, resolved through the
                        // static mContext.
                        String strDdayTargetDate = ddayEntry.getDateTime().toString(DateUtils.getDatePattern(mContext));

                        Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay() - strDdayCalc : " + strDdayCalc);
                        Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay() - strDdayKind : " + strDdayKind);
                        Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay() - strDdayTargetDate : " + strDdayTargetDate);
                        Logger.logInfo("WidgetProvider02", "DDAY", "widgetDisplay() - intDdayNum : " + intDdayNum);

                        // dr is passed as the item's icon. The slot loop reads it back through
                        // getIconDrawable, so each item keeps the drawable chosen for its own row.
                        DdayItem mDdayItem = new DdayItem(arrDbTypeCode[intIndex], arrDbDdayTitle[intIndex]
                                , arrDbDdayDate[intIndex], arrDbDdayMark[intIndex], dr
                                , myIndex, arrDB_ID[intIndex]
                                , arrDbIsNoti[intIndex], arrDbIsWidget[intIndex]
                                , ""
                                , arrDbIconCode[intIndex], arrDbImageSrc[intIndex]
                                , strDdayCalc, strDdayKind, strDdayTargetDate, intDdayNum);

                        alDdayItem.add(mDdayItem);

                        // Advance the cursor before the index so the next iteration reads a new
                        // row into the next slot.
                        mCursor.moveToNext();
                        intIndex++;

                    } catch (Exception e) {
                        Logger.logError("WidgetProvider02", "DDAY", e);
                        // Skip the failed row without bumping intIndex; the next good row reuses
                        // that array slot.
                        mCursor.moveToNext();
                    }
                }

                // Both resources are released before rendering begins. Nothing after this point
                // reads the cursor or the typed array.
                ta_drawables.recycle();
                mCursor.close();

                // 전체 데이터 중, 상위 4개만 자른다.
                if (!alDdayItem.isEmpty()) {
                    // Sorting by absolute day distance puts the nearest entries into slots 0 to 3.
                    alDdayItem.sort(new DdayNumComparator());

                    // Walks the sorted list but renders only indices 0 to 3; the check at the
                    // bottom ends the loop once i passes 3.
                    for (int i = 0; i < alDdayItem.size(); i++) {
                        try {
                            DdayItem itemData = alDdayItem.get(i);
                            // The item's own drawable, used whenever its cover image is missing or
                            // cannot be decoded.
                            dr = itemData.getIconDrawable();

                            // Opens the detail screen for this entry. SINGLE_TOP together with
                            // CLEAR_TOP reuses an existing instance of the screen instead of
                            // stacking a new one.
                            Intent showIntent = new Intent(mContext, ViewDDayActivity.class);
                            showIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The database id identifies the entry; INTENT_REFER = 2 is the origin
                            // value sent from this widget.
                            showIntent.putExtra("INTENT_DDAY_ID", itemData.getDbid());
                            showIntent.putExtra("INTENT_REFER", 2);

                            // PendingIntent 생성
                            PendingIntent showPendingIntent;
                            // The request code is the entry's database id. Since the four Intents
                            // differ only in extras, distinct request codes keep each slot's
                            // PendingIntent apart instead of reusing one shared intent.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                showPendingIntent = PendingIntent.getActivity(context, itemData.getDbid(), showIntent, PendingIntent.FLAG_MUTABLE);
                            else
                                showPendingIntent = PendingIntent.getActivity(context, itemData.getDbid(), showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Slot 0 gets the nearest entry. The branches for slots 1 to 3 do the
                            // same work with view ids ending in 02, 03 and 04.
                            if (0 == i) {
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_title01, itemData.getTitle());
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_date01, itemData.getDdayCalc());
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_num01, itemData.getTargetDate());

                                // 색상 변경
                                switch (itemData.getDdayKind()) {
                                    // Day count of zero in any sign form gets the
                                    // color_event_type_99 colour.
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date01, ContextCompat.getColor(context, R.color.color_event_type_99));
                                        break;
                                    // One day remaining (unsigned or "+1") uses
                                    // color_event_type_08.
                                    case "1":
                                    case "+1":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date01, ContextCompat.getColor(context, R.color.color_event_type_08));
                                        break;
                                    // "-1" uses color_event_type_07.
                                    case "-1":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date01, ContextCompat.getColor(context, R.color.color_event_type_07));
                                        break;
                                    // Any other count, such as "-5" or "+12", uses
                                    // color_event_type_04.
                                    default:
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date01, ContextCompat.getColor(context, R.color.color_event_type_04));
                                        break;
                                }

                                // 이미지 변경
                                if(itemData.getImageSrc().isEmpty()){
                                    // No stored image path, so the cover shows the item's type
                                    // drawable converted to a bitmap.
                                    Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                    mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover01, convertedIcon);

                                } else {
                                    // A non-empty path is treated as a file on local storage.
                                    File imgFile = new File(itemData.getImageSrc());

                                    // A missing file falls through to the icon fallback in the
                                    // else branch.
                                    if (imgFile.exists()) {
                                        try {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            // inSampleSize 4 decodes every fourth pixel in each
                                            // direction; a 4000×3000 photo becomes roughly
                                            // 1000×750, about one sixteenth of the memory.
                                            options.inSampleSize = 4;
                                            // decodeFile returns null when the data cannot be
                                            // decoded. The getWidth call below then throws, and
                                            // the catch shows the icon instead.
                                            Bitmap tgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                                            // Falls back to the icon only when both the width and
                                            // the height are zero or less.
                                            if (0 >= tgBitmap.getWidth() && 0 >= tgBitmap.getHeight()) {
                                                Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                                mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover01, convertedIcon);

                                            } else {
                                                // Decoded image gets the rounding applied by
                                                // BitmapUtils with the argument 5 before it becomes
                                                // the cover.
                                                Bitmap convertedIcon = BitmapUtils.getRoundedBitmap(tgBitmap, 5);
                                                mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover01, convertedIcon);
                                            }
                                        } catch (Exception e) {
                                            // Any decode or rounding failure ends on the icon, so
                                            // the slot never shows an empty cover from this path.
                                            Logger.logError("WidgetProvider02", "DDAY", e);
                                            Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                            mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover01, convertedIcon);
                                        }

                                    } else {
                                        // Path stored but no file there: icon fallback.
                                        Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                        mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover01, convertedIcon);

                                    }
                                }

                                // 클릭 이벤트 처리
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_llyt_content01, showPendingIntent);
                                // The same PendingIntent is bound to the row container and to each
                                // of its child views, so a tap anywhere in the slot opens that
                                // entry.
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_tv_dday_title01, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_tv_dday_date01, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_iv_dday_cover01, showPendingIntent);

                            } else if (1 == i) {
                                // Slot 1: second-nearest entry, same text, colour, image and click
                                // rules as slot 0, on the 02 views.
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_title02, itemData.getTitle());
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_date02, itemData.getDdayCalc());
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_num02, itemData.getTargetDate());

                                // 색상 변경
                                switch (itemData.getDdayKind()) {
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date02, ContextCompat.getColor(context, R.color.color_event_type_99));
                                        break;
                                    case "1":
                                    case "+1":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date02, ContextCompat.getColor(context, R.color.color_event_type_08));
                                        break;
                                    case "-1":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date02, ContextCompat.getColor(context, R.color.color_event_type_07));
                                        break;
                                    default:
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date02, ContextCompat.getColor(context, R.color.color_event_type_04));
                                        break;
                                }

                                // 이미지 변경
                                if(itemData.getImageSrc().isEmpty()){
                                    Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                    mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover02, convertedIcon);

                                } else {
                                    File imgFile = new File(itemData.getImageSrc());

                                    if (imgFile.exists()) {
                                        try {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 4;
                                            Bitmap tgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                                            if (0 >= tgBitmap.getWidth() && 0 >= tgBitmap.getHeight()) {
                                                Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                                mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover02, convertedIcon);

                                            } else {
                                                Bitmap convertedIcon = BitmapUtils.getRoundedBitmap(tgBitmap, 5);
                                                mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover02, convertedIcon);
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider02", "DDAY", e);
                                            Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                            mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover02, convertedIcon);
                                        }

                                    } else {
                                        Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                        mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover02, convertedIcon);

                                    }
                                }

                                mViews.setOnClickPendingIntent(R.id.widget_b_01_llyt_content02, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_tv_dday_title02, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_tv_dday_date02, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_iv_dday_cover02, showPendingIntent);

                            } else if (2 == i) {
                                // Slot 2: third-nearest entry on the 03 views, same rules as slot
                                // 0.
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_title03, itemData.getTitle());
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_date03, itemData.getDdayCalc());
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_num03, itemData.getTargetDate());

                                // 색상 변경
                                switch (itemData.getDdayKind()) {
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date03, ContextCompat.getColor(context, R.color.color_event_type_99));
                                        break;
                                    case "1":
                                    case "+1":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date03, ContextCompat.getColor(context, R.color.color_event_type_08));
                                        break;
                                    case "-1":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date03, ContextCompat.getColor(context, R.color.color_event_type_07));
                                        break;
                                    default:
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date03, ContextCompat.getColor(context, R.color.color_event_type_04));
                                        break;
                                }

                                // 이미지 변경
                                if(itemData.getImageSrc().isEmpty()){
                                    Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                    mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover03, convertedIcon);

                                } else {
                                    File imgFile = new File(itemData.getImageSrc());

                                    if (imgFile.exists()) {
                                        try {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 4;
                                            Bitmap tgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                                            if (0 >= tgBitmap.getWidth() && 0 >= tgBitmap.getHeight()) {
                                                Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                                mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover03, convertedIcon);

                                            } else {
                                                Bitmap convertedIcon = BitmapUtils.getRoundedBitmap(tgBitmap, 5);
                                                mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover03, convertedIcon);
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider02", "DDAY", e);
                                            Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                            mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover03, convertedIcon);
                                        }

                                    } else {
                                        Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                        mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover03, convertedIcon);

                                    }
                                }

                                mViews.setOnClickPendingIntent(R.id.widget_b_01_llyt_content03, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_tv_dday_title03, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_tv_dday_date03, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_iv_dday_cover03, showPendingIntent);

                            } else if (3 == i) {
                                // Slot 3: fourth-nearest entry on the 04 views, same rules as slot
                                // 0.
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_title04, itemData.getTitle());
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_date04, itemData.getDdayCalc());
                                mViews.setTextViewText(R.id.widget_b_01_tv_dday_num04, itemData.getTargetDate());

                                // 색상 변경
                                switch (itemData.getDdayKind()) {
                                    case "0":
                                    case "-0":
                                    case "+0":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date04, ContextCompat.getColor(context, R.color.color_event_type_99));
                                        break;
                                    case "1":
                                    case "+1":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date04, ContextCompat.getColor(context, R.color.color_event_type_08));
                                        break;
                                    case "-1":
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date04, ContextCompat.getColor(context, R.color.color_event_type_07));
                                        break;
                                    default:
                                        mViews.setTextColor(R.id.widget_b_01_tv_dday_date04, ContextCompat.getColor(context, R.color.color_event_type_04));
                                        break;
                                }

                                // 이미지 변경
                                if(itemData.getImageSrc().isEmpty()){
                                    Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                    mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover04, convertedIcon);

                                } else {
                                    File imgFile = new File(itemData.getImageSrc());

                                    if (imgFile.exists()) {
                                        try {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 4;
                                            Bitmap tgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                                            if (0 >= tgBitmap.getWidth() && 0 >= tgBitmap.getHeight()) {
                                                Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                                mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover04, convertedIcon);

                                            } else {
                                                Bitmap convertedIcon = BitmapUtils.getRoundedBitmap(tgBitmap, 5);
                                                mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover04, convertedIcon);
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider02", "DDAY", e);
                                            Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                            mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover04, convertedIcon);
                                        }

                                    } else {
                                        Bitmap convertedIcon = CommonUtils.drawableToBitmap(dr);
                                        mViews.setImageViewBitmap(R.id.widget_b_01_iv_dday_cover04, convertedIcon);

                                    }
                                }

                                mViews.setOnClickPendingIntent(R.id.widget_b_01_llyt_content04, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_tv_dday_title04, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_tv_dday_date04, showPendingIntent);
                                mViews.setOnClickPendingIntent(R.id.widget_b_01_iv_dday_cover04, showPendingIntent);

                            }

                        } catch (Exception e) {
                            // A failure in one slot is logged and the loop moves on. That slot may
                            // be left partly filled while later slots still render.
                            Logger.logError("WidgetProvider02", "DDAY", e);
                        }

                        // With six items, i = 0 to 3 fill the slots; at i = 4 no branch matches
                        // and this check ends the loop.
                        if (3 < i) {
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                // Query or sort failures land here; the view built so far is still pushed below.
                Logger.logError("WidgetProvider02", "DDAY", e);

            }

            // Pushes to every instance of this provider through the ComponentName, so all placed
            // copies show the same four entries.
            appWidgetManager.updateAppWidget(thisWidget, mViews);

        } catch (Exception e) {
            // Failures while building the intents or the RemoteViews end here, and nothing is
            // pushed.
            Logger.logError("WidgetProvider02", "DDAY", e);

        }
    }

    /**
     * Only writes a log line.
     */
    @Override
    public void onDisabled(Context context) {
        Logger.logInfo("WidgetProvider02", "DDAY", "onDisabled()");
    }

    /**
     * Handles each broadcast itself rather than handing it to the base class, so the only work any
     * broadcast triggers is a redraw when its extras hold widget IDs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("WidgetProvider02", "DDAY", "onReceive()");

        // Stored first, so that displayWidget can read mContext during the update this call may
        // trigger.
        mContext = context;

        String action = intent.getAction();
        Logger.logInfo("WidgetProvider02", "DDAY", "onReceive() - action : " + action);

        Bundle extras = intent.getExtras();
        Logger.logInfo("WidgetProvider02", "DDAY", "onReceive() - extras : " + extras);

        if(extras != null){
            // A broadcast without EXTRA_APPWIDGET_IDS, or with an empty array, produces only log
            // lines.
            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            if(appWidgetIds != null && appWidgetIds.length > 0) {
                // Passes the IDs on, although onUpdate looks up the full ID list itself.
                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        }
    }

    /**
     * Redraws every placed instance of this provider, whatever ids were passed in.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.logInfo("WidgetProvider02", "DDAY", "onUpdate()");

        // Set here as well as in onReceive, so displayWidget has a context even when onUpdate is
        // reached first.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        mContext = context;

        try {
            // Queries the live list for this class; when no widget is placed the array is empty
            // and nothing is drawn.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));

            // Each call rebuilds the full view and pushes it to the whole component.
            for (int widgetId : allWidgetIds) {
                displayWidget(context, appWidgetManager, widgetId);
            }
        } catch (Exception e) {
            // A failure in the lookup or in one redraw stops the loop; instances not yet reached
            // keep their previous view.
            Logger.logError("WidgetProvider02", "DDAY", e);
        }

    }
}
