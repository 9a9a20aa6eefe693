/*
 * Fills a home-screen widget with up to two D-day entries. Each redraw reads rows flagged for
 * widget display and turns each one into a DdayItem with a type icon and a computed day offset.
 * The items are sorted by distance from today, the first two are written into fixed slots of a
 * RemoteViews layout, and the result is pushed to the provider's component. Broadcasts come in
 * through onReceive or onUpdate, and both store the context in the shared static appContext before
 * widgetDisplay runs. typeNames is also shared state: widgetDisplay loads it and indexOfType reads
 * it.
 */
package com.tordaro.smartdday.widgets;

import app.date.Logger;
import app.date.CommonUtils;
import app.date.DateUtils;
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
import android.os.BaseBundle;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.ViewDDayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import org.joda.time.base.AbstractDateTime;

public class WidgetProvider01 extends AppWidgetProvider
{
    /**
     * Set by onReceive and onUpdate. widgetDisplay reads it for the detail intent and the date
     * pattern, so it must be set before widgetDisplay runs.
     */
    static Context appContext;
    /**
     * Case-insensitive lookup of a type code, and an unknown code falls back to index 0. typeNames
     * must be loaded first (widgetDisplay does this). Its order must match dday_type_icon because
     * the index picks the icon.
     */
    public static int indexOfType(String ts)
    {
        int i = 0;
        for(i=0; i < typeNames.length; i++) {
            // compareToIgnoreCase returns 0 only on a case-insensitive match. A null ts throws
            // here, and widgetDisplay catches that in its per-row handler.
            if(ts.compareToIgnoreCase(typeNames[i]) == 0) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Holds the type codes from R.array.dday_type_code and is reloaded at the start of every
     * widgetDisplay call. It is null until the first call, so indexOfType throws if it is used
     * before then.
     */
    public static String[] typeNames;
    public void widgetDisplay(Context context, AppWidgetManager appWidgetManager, int widgetId){
        PendingIntent pendingIntent;
        DdayEntry ddayEntry;
        Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay()");
        try {
            ArrayList<DdayItem> ddayItems = new ArrayList<>();
            typeNames = context.getResources().getStringArray(R.array.dday_type_code);
            // Tapping the logo opens MainActivity. NEW_TASK is needed because the launch starts
            // from a broadcast context rather than from an activity.
            Intent clickIntent = new Intent(context, MainActivity.class);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickIntent.putExtra("INTENT_KIND", "HOME_WIDGET_01");

            // The fixed request code 1001 gives one logo PendingIntent for every redraw. From
            // Android S a mutability flag is required, so that branch passes FLAG_MUTABLE.
            PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                    PendingIntent.getActivity(context, 1001, clickIntent, PendingIntent.FLAG_MUTABLE) :
                    PendingIntent.getActivity(context, 1001, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_01_remote_views);

            ComponentName componentName = new ComponentName(context, WidgetProvider01.class);
            views.setOnClickPendingIntent(R.id.btnLogoIcon, pi);

            try {
                // The extra filter is a fixed string, so only rows with IS_WIDGET = 'Y' that also
                // meet the base conditions are read.
                String whereClase = "";
                whereClase += " and IS_WIDGET= 'Y' ";
                Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay() - whereClase : " + whereClase);
                StringBuilder sb = new StringBuilder();
                // The column order here fixes the cursor indexes read below: 0 _id, 1 TYPE_CODE, 2
                // DDAY_TITLE, 4 DDAY_DATE, 6 IS_NOTIFICATION, 7 IS_WIDGET, 9 ICON_CODE, 10
                // IMAGE_SRC and 12 DDAY_DISPLAY. Adding or moving a column shifts all of them.
                sb.append(" select  a._id, a.TYPE_CODE, a.DDAY_TITLE, a.DDAY_MEMO, a.DDAY_DATE, a.DDAY_TIME, a.IS_NOTIFICATION, a.IS_WIDGET, a.IS_LOCK_SCREEN, a.ICON_CODE, a.IMAGE_SRC, a.IS_ALERT, a.DDAY_DISPLAY, a.REG_DATE, a.IS_USE ");
                sb.append(" from tb_my_dday_item a ");
                sb.append(" where a.TYPE_CODE != '' and a.IS_USE = 'Y' ");
                sb.append(whereClase);
                // Ascending _id order matters later because List.sort is stable, so items with the
                // same day distance keep the lower _id first.
                sb.append(" order by ");
                sb.append("_id");
                sb.append(" asc  ");
                String sql = sb.toString();
                Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay() - sql :" + sql);
                Cursor mCursor = DbManager.getInstance(context).fetchRawQuery("WidgetProvider01", sql, null);
                Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay() - mCursor.getCount() :" + mCursor.getCount());

                // On an empty result isAfterLast is already true, so the loop is skipped and
                // ddayItems stays empty.
                mCursor.moveToFirst();

                // The arrays are sized to the row count. cnt only grows when a row succeeds, so a
                // skipped row leaves its slot to be overwritten by the next row, and the index
                // never passes the row count.
                Integer[] dbId = new Integer[mCursor.getCount()];
                String[] dbTypeCode = new String[mCursor.getCount()];
                String[] dbDDayTitle = new String[mCursor.getCount()];
                String[] dbDDayDate = new String[mCursor.getCount()];
                String[] dbDDayMark = new String[mCursor.getCount()];
                String[] dbIsNotification = new String[mCursor.getCount()];
                String[] dbIsWidget = new String[mCursor.getCount()];
                String[] dbIconCode = new String[mCursor.getCount()];
                String[] dbImageSrc = new String[mCursor.getCount()];

                // This is the icon for the first row. A later row whose own lookup throws keeps
                // the icon of the row before it.
                Drawable basicDrawable = ContextCompat.getDrawable(context, R.drawable.basic);

                int cnt = 0;
                TypedArray imgs = context.getResources().obtainTypedArray(R.array.dday_type_icon);
                while (!mCursor.isAfterLast()) {
                    try {
                        dbId[cnt] = mCursor.getInt(0);
                        dbTypeCode[cnt] = mCursor.getString(1);
                        dbDDayTitle[cnt] = mCursor.getString(2);
                        dbDDayDate[cnt] = mCursor.getString(4);
                        dbDDayMark[cnt] = mCursor.getString(12);
                        dbIsNotification[cnt] = mCursor.getString(6);
                        dbIsWidget[cnt] = mCursor.getString(7);
                        dbIconCode[cnt] = mCursor.getString(9);
                        dbImageSrc[cnt] = mCursor.getString(10);

                        Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay() alarm - db_ID, dbTypeCode, dbDDayTitle, dbDDayDate, dbDDayMark, dbImageSrc :" + dbId[cnt] + ", " + dbTypeCode[cnt] + ", " + dbDDayTitle[cnt] + ", " + dbDDayDate[cnt] + ", " + dbDDayMark[cnt] + ", " + dbImageSrc[cnt]);
                        // An unknown type code maps to index 0, so it still gets the first icon in
                        // dday_type_icon.
                        int typeIdx = indexOfType(dbTypeCode[cnt]);

                        try {
                            basicDrawable = ContextCompat.getDrawable(context, imgs.getResourceId(typeIdx, 0));
                        } catch (Exception e) {
                            Logger.logError("WidgetProvider01", "DDAY", e);
                        }

                        // calculateDDay supplies the display text (getTitle), the signed offset as
                        // text (getDate) and the target date-time. The offset text also serves as
                        // the kind that picks the color later.
                        ddayEntry = DateUtils.calculateDDay(context, dbTypeCode[cnt], dbDDayDate[cnt], dbDDayMark[cnt]);
                        String strDdayCalc = ddayEntry.getTitle();
                        String strDdayKind = ddayEntry.getDate();
                        // The offset text is parsed and made absolute for sorting, so "-3" and
                        // "+3" both give 3. A value that does not parse throws and the row is
                        // skipped.
                        int intDdayNum = Math.abs(Integer.parseInt(ddayEntry.getDate()));
                        AbstractDateTime dtDdayTargetDateTime = ddayEntry.getDateTime();
                        String strDdayTargetDate = dtDdayTargetDateTime.toString(DateUtils.getDatePattern(appContext));
                        Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay() - strDdayCalc : " + strDdayCalc);
                        Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay() - strDdayKind : " + strDdayKind);
                        Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay() - strDdayTargetDate : " + strDdayTargetDate);
                        Logger.logInfo("WidgetProvider01", "DDAY", "widgetDisplay() - intDdayNum : " + intDdayNum);

                        ddayItems.add(new DdayItem(
                                dbTypeCode[cnt], dbDDayTitle[cnt], dbDDayDate[cnt], dbDDayMark[cnt],
                                basicDrawable, typeIdx, dbId[cnt], dbIsNotification[cnt], dbIsWidget[cnt], "", dbIconCode[cnt], dbImageSrc[cnt],
                                strDdayCalc, strDdayKind, strDdayTargetDate, intDdayNum)
                        );

                        // The cursor moves on only after the whole row succeeded. A throw earlier
                        // in the row goes to the catch, which advances the cursor itself, so the
                        // loop never stops on a bad row.
                        mCursor.moveToNext(); // 커서 증가
                        cnt++;
                    } catch (Exception e) {
                        Logger.logError("WidgetProvider01", "DDAY", e);
                        // 오류가 난 행은 건너뜀
                        mCursor.moveToNext();
                    }
                }
                imgs.recycle();
                mCursor.close(); // 커서 닫기

                // With no rows, no slot is filled, so the pushed views carry only the layout's own
                // content plus the logo click.
                if (!ddayItems.isEmpty()) {
                    // Sorting by absolute offset puts the entries nearest to today, past or
                    // future, first. For example, offsets -3, +1 and +10 become nums 3, 1 and 10,
                    // giving the order +1, -3, +10.
                    ddayItems.sort(new DdayNumComparator());
                    // 최대 2개까지만 표시

                    for(int i=0;i<ddayItems.size();i++) {
                        try {
                            DdayItem ddayItem = ddayItems.get(i);
                            basicDrawable = ddayItem.getIconDrawable();

                            // The detail intent carries the row _id and INTENT_REFER 2. CLEAR_TOP
                            // with SINGLE_TOP reuses a ViewDDayActivity already at the top instead
                            // of stacking a new one.
                            Intent intent = new Intent(appContext, ViewDDayActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("INTENT_DDAY_ID", ddayItem.getDbid());
                            intent.putExtra("INTENT_REFER", 2);
                            // The row _id is the request code, so each slot gets its own
                            // PendingIntent instead of two slots sharing one whose extras would be
                            // replaced. Below S, FLAG_UPDATE_CURRENT refreshes the extras of an
                            // existing match.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                pendingIntent = PendingIntent.getActivity(context, ddayItem.getDbid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            } else {
                                pendingIntent = PendingIntent.getActivity(context, ddayItem.getDbid(), intent, PendingIntent.FLAG_MUTABLE);
                            }

                            // Slot 0 fills the D1 views and slot 1 fills the D2 views. The two
                            // branches are the same apart from their view ids, so a change to one
                            // must be copied to the other.
                            if(i == 0){
                                views.setTextViewText(R.id.txtD1, ddayItem.getTitle());
                                views.setTextViewText(R.id.txtD1Dday, ddayItem.getDdayCalc());
                                views.setTextViewText(R.id.txtD1Date, ddayItem.getTargetDate());
                                // Kind strings are matched as text: "-1" gets danger, "-0", "+0"
                                // and "0" get warning, "1" and "+1" get darkGray, and any other
                                // offset, such as "-5" or "+12", gets primary.
                                switch (ddayItem.getDdayKind()) {
                                    case "-1":
                                        views.setTextColor(R.id.txtD1Dday, ContextCompat.getColor(context, R.color.danger));
                                        break;
                                    case "-0":
                                    case "+0":
                                    case "0":
                                        views.setTextColor(R.id.txtD1Dday, ContextCompat.getColor(context, R.color.warning));
                                        break;
                                    case "1":
                                    case "+1":
                                        views.setTextColor(R.id.txtD1Dday, ContextCompat.getColor(context, R.color.darkGray));
                                        break;
                                    default:
                                        views.setTextColor(R.id.txtD1Dday, ContextCompat.getColor(context, R.color.primary));
                                        break;
                                }

                                // With no image path the type icon is shown, and a path to a file
                                // that does not exist falls back the same way.
                                if(ddayItem.getImageSrc().isEmpty()){
                                    views.setImageViewBitmap(R.id.imgD1, CommonUtils.drawableToBitmap(basicDrawable));
                                }else{
                                    File file1 = new File(ddayItem.getImageSrc());
                                    if(file1.exists()){
                                        try {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            // 이미지의 크기를 조정합니다. 이미지를 4분의 1로 줄입니다.
                                            options.inSampleSize = 4;
                                            // Decoding at a quarter of the size keeps the bitmap
                                            // small for RemoteViews. If decoding or rounding
                                            // throws, the catch shows the type icon instead.
                                            Bitmap bit = BitmapFactory.decodeFile(file1.getAbsolutePath(), options);
                                            if(bit.getWidth() <= 0 && bit.getHeight() <= 0){
                                                views.setImageViewBitmap(R.id.imgD1, CommonUtils.drawableToBitmap(basicDrawable));
                                            }else{
                                                views.setImageViewBitmap(R.id.imgD1, BitmapUtils.getRoundedBitmap(bit, 5));
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider01", "DDAY", e);
                                            views.setImageViewBitmap(R.id.imgD1, CommonUtils.drawableToBitmap(basicDrawable));
                                        }
                                    }else{
                                        views.setImageViewBitmap(R.id.imgD1, CommonUtils.drawableToBitmap(basicDrawable));
                                    }
                                }
                                // The button, title, offset text and image of the slot all open
                                // the same detail intent, so a tap anywhere in the slot leads to
                                // that entry.
                                views.setOnClickPendingIntent(R.id.btnD1, pendingIntent);
                                views.setOnClickPendingIntent(R.id.txtD1, pendingIntent);
                                views.setOnClickPendingIntent(R.id.txtD1Dday, pendingIntent);
                                views.setOnClickPendingIntent(R.id.imgD1, pendingIntent);
                            }else if(i == 1){
                                views.setTextViewText(R.id.txtD2, ddayItem.getTitle());
                                views.setTextViewText(R.id.txtD2Dday, ddayItem.getDdayCalc());
                                views.setTextViewText(R.id.txtD2Date, ddayItem.getTargetDate());
                                switch (ddayItem.getDdayKind()) {
                                    case "-1":
                                        views.setTextColor(R.id.txtD2Dday, ContextCompat.getColor(context, R.color.danger));
                                        break;
                                    case "-0":
                                    case "+0":
                                    case "0":
                                        views.setTextColor(R.id.txtD2Dday, ContextCompat.getColor(context, R.color.warning));
                                        break;
                                    case "1":
                                    case "+1":
                                        views.setTextColor(R.id.txtD2Dday, ContextCompat.getColor(context, R.color.darkGray));
                                        break;
                                    default:
                                        views.setTextColor(R.id.txtD2Dday, ContextCompat.getColor(context, R.color.primary));
                                        break;
                                }

                                if(ddayItem.getImageSrc().isEmpty()){
                                    views.setImageViewBitmap(R.id.imgD2, CommonUtils.drawableToBitmap(basicDrawable));
                                }else{
                                    File file1 = new File(ddayItem.getImageSrc());
                                    if(file1.exists()){
                                        try {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            // 이미지의 크기를 조정합니다. 이미지를 4분의 1로 줄입니다.
                                            options.inSampleSize = 4;
                                            Bitmap bit = BitmapFactory.decodeFile(file1.getAbsolutePath(), options);
                                            if(bit.getWidth() <= 0 && bit.getHeight() <= 0){
                                                views.setImageViewBitmap(R.id.imgD2, CommonUtils.drawableToBitmap(basicDrawable));
                                            }else{
                                                views.setImageViewBitmap(R.id.imgD2, BitmapUtils.getRoundedBitmap(bit, 5));
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("WidgetProvider01", "DDAY", e);
                                            views.setImageViewBitmap(R.id.imgD2, CommonUtils.drawableToBitmap(basicDrawable));
                                        }
                                    }else{
                                        views.setImageViewBitmap(R.id.imgD2, CommonUtils.drawableToBitmap(basicDrawable));
                                    }
                                }

                                // These are the same four click targets as slot 0, bound to the
                                // second item's intent.
                                views.setOnClickPendingIntent(R.id.btnD2, pendingIntent);
                                views.setOnClickPendingIntent(R.id.txtD2, pendingIntent);
                                views.setOnClickPendingIntent(R.id.txtD2Dday, pendingIntent);
                                views.setOnClickPendingIntent(R.id.imgD2, pendingIntent);
                            }
                        } catch (Exception e) {
                            Logger.logError("WidgetProvider01", "DDAY", e);
                        }

                        // Only indexes 0 and 1 write to the views, and the loop ends once i goes
                        // past 1.
                        if(i > 1) break;
                    }
                }
            } catch (Exception e) {
                Logger.logError("WidgetProvider01", "DDAY", e);
            }
            // This push sits outside the inner try, so even when the query fails the layout with
            // the logo click still reaches the widget.
            appWidgetManager.updateAppWidget(componentName, views);
        } catch (Exception e) {
            Logger.logError("WidgetProvider01", "DDAY", e);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("WidgetProvider01", "DDAY", "onReceive()");
        // The context is stored first so that widgetDisplay, reached through onUpdate below, can
        // read it.
        appContext = context;

        Logger.logInfo("WidgetProvider01", "DDAY", "onReceive() - action : " + intent.getAction());

        BaseBundle extras = intent.getExtras();
        Logger.logInfo("WidgetProvider01", "DDAY", "onReceive() - extras : " + extras);
        // Only a broadcast whose extras hold a non-empty EXTRA_APPWIDGET_IDS array leads to a
        // redraw. Any other broadcast is only logged here.
        if (extras != null) {
            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        }
    }

    @Override
    public void onEnabled(Context context)
    {
        Logger.logInfo("WidgetProvider01", "DDAY", "onEnabled()");
    }

    @Override
    public void onDisabled(Context context) {
        Logger.logInfo("WidgetProvider01", "DDAY", "onDisabled()");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.logInfo("WidgetProvider01", "DDAY", "onUpdate()");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The context is set again here because the system can call onUpdate directly as well as
        // through onReceive.
        appContext = context;

        try {
            // The passed appWidgetIds are not used, and all current ids are read again. Because
            // widgetDisplay updates by component, each id repeats the same full redraw.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
            for (int widgetID : allWidgetIds) {
                widgetDisplay(context, appWidgetManager, widgetID);
            }
        } catch (Exception e) {
            Logger.logError("WidgetProvider01", "DDAY", e);
        }
    }

    /**
     * Orders DdayItems by getDdayNum ascending, which holds the absolute day offset. Equal values
     * return 0, so ties keep their query order through the stable sort.
     */
    static class DdayNumComparator implements Comparator<DdayItem> {
        @Override
        public int compare(DdayItem first, DdayItem second) {
            if (first.getDdayNum() > second.getDdayNum()) {
                return 1;
            }
            else if (first.getDdayNum() < second.getDdayNum()) {
                return -1;
            }
            return 0;
        }
    }
}
