/*
 * Shows a notification when the alarm for one d-day entry fires. onReceive takes the entry id from
 * the ALARM_DBID extra and loads that row from tb_my_dday_item only when IS_ALERT is 'Y'. It
 * computes the d-day text with DateUtils.calculateDDay and picks a picture. The picture is the
 * entry's stored image file, downsampled and rounded, or else the icon for its type code. Both go
 * to NotificationHelper. The static typeNames array is reloaded from resources on every receive,
 * and findTypeIndex reads it to turn a type code into an index into the dday_type_image array.
 */
package com.tordaro.smartdday.services;

import app.date.CommonUtils;
import app.date.DateUtils;
import app.date.Logger;
import app.date.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tordaro.smartdday.R;

import app.dday.DbManager;

import dday.model.BitmapUtils;
import dday.model.DdayEntry;

import java.io.File;

public class DDayAlarmReceiver extends BroadcastReceiver {

    /**
     * Filled in onReceive from dday_type_codes; findTypeIndex reads a null array if called before
     * any broadcast has arrived.
     */
    public static String typeNames[];

    /**
     * Case-insensitive linear search. An unknown code returns 0, so it maps to the first type and
     * that type's icon.
     */
    public static int findTypeIndex(String typeItem) {
        for (int i=0; i<typeNames.length; i++) {
            if (typeItem.compareToIgnoreCase(typeNames[i]) == 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Notification 띄우기

        int alarmCode = intent.getIntExtra("ALARM_CODE", -1);
        // A missing extra gives -1, which the check below treats as an invalid call and only logs.
        int alarmDBId = intent.getIntExtra("ALARM_DBID", -1);

        typeNames = context.getResources().getStringArray(R.array.dday_type_codes);

        Logger.logInfo("DDayAlarmReceiver", "DDAY", "################################# WORK_MANAGER onReceive() - alarmCode, alarmDbId : " + alarmCode + ", " + alarmDBId);

        if (alarmDBId > -1) {
            final String selectSql;
            Cursor mCursor;
            boolean isInclude;
            int dateCount;

            try {
                // The int id is concatenated straight into the SQL. The IS_ALERT filter means a
                // disabled alarm matches no row.
                selectSql = " select  a._id, a.TYPE_CODE, a.DDAY_TITLE, a.DDAY_MEMO, a.DDAY_DATE, a.DDAY_TIME, "
                        + "a.IS_NOTIFICATION, a.IS_WIDGET, a.IS_LOCK_SCREEN, a.ICON_CODE, a.IMAGE_SRC, a.IS_ALERT, a.DDAY_DISPLAY, a.REG_DATE, a.IS_USE " +
                        " from tb_my_dday_item a " +
                        " where a._id = " + alarmDBId + " and a.IS_ALERT = 'Y' ";

                Logger.logInfo("DDayAlarmReceiver", "DDAY", "WORK_MANAGER onReceive() sql :" + selectSql);

                mCursor = DbManager.getInstance(context).fetchRawQuery("DDayAlarmReceiver", selectSql, null);
                dateCount = mCursor.getCount();

                Logger.logInfo("DDayAlarmReceiver", "DDAY", "WORK_MANAGER onReceive() mCursor.getCount() :" + mCursor.getCount());

                mCursor.moveToFirst();

                // With no matching row, these arrays have length 0. Reading index 0 below then
                // throws, the outer catch logs it, and no notification is shown.
                String dbTypeCode[] = new String[dateCount];
                String dbTitle[] = new String[dateCount]; // 디데이 타이틀
                String dbDDayDate[] = new String[dateCount]; // DB 에 등록된 디데이의 date
                String dbDDayDisplay[] = new String[dateCount]; // DB 에 등록된 디데이의 표시 방식
                String dbImageSrc[] = new String[dateCount]; // DB 에 등록된 디데이의 이미지 저장 경로
                String dbIsAlert[] = new String[dateCount]; // DB 에 등록된 디데이의 알림 여부
                int cnt = 0;

                // The column indexes follow the select list order: 1 TYPE_CODE, 2 DDAY_TITLE, 4
                // DDAY_DATE, 10 IMAGE_SRC, 11 IS_ALERT, 12 DDAY_DISPLAY. Editing the select list
                // means renumbering these reads.
                while (!mCursor.isAfterLast()) {
                    try {
                        dbTypeCode[cnt] = mCursor.getString(1);
                        dbTitle[cnt] = mCursor.getString(2);
                        dbDDayDate[cnt] = mCursor.getString(4);
                        dbImageSrc[cnt] = mCursor.getString(10);
                        dbIsAlert[cnt] = mCursor.getString(11);
                        dbDDayDisplay[cnt] = mCursor.getString(12);
                        // cnt advances only after a whole row is read, so a row that fails leaves
                        // its slot to be overwritten by the next row.
                        cnt++;
                    } catch (Exception ex) {
                        // 읽을 수 없는 행은 건너뜀
                    }
                    mCursor.moveToNext();
                }

                mCursor.close();

                isInclude = true;
                Logger.logInfo("DDayAlarmReceiver", "DDAY", "WORK_MANAGER onReceive() alarm isInclude :" + isInclude);

                if (isInclude) {
                    // Only the first row read drives the notification.
                    if (dbDDayDate[0] != null && !dbDDayDate[0].isEmpty()) {
                        Logger.logInfo("DDayAlarmReceiver", "DDAY", "WORK_MANAGER onReceive() alarm dbDDayDate[0] :" + dbDDayDate[0]);

                        // The query already requires IS_ALERT = 'Y', so for a row it returned this
                        // check passes.
                        if (dbIsAlert[0].equals("Y")) {
                            Logger.logInfo("DDayAlarmReceiver", "DDAY", "WORK_MANAGER onReceive() alarm dbIsAlert[0] :" + dbIsAlert[0]);

                            Bitmap bm = null;
                            DdayEntry dDayCalc;
                            // icon_image is the default picture. It is replaced by the type's icon
                            // when the lookup below succeeds.
                            Drawable noImageDrawable = ContextCompat.getDrawable(context, R.drawable.icon_image);

                            /*** Icon Drawable 값 얻어오기 **********************************************************************************/
                            TypedArray imageIcons = context.getResources().obtainTypedArray(R.array.dday_type_image);
                            int typeIndex = findTypeIndex(dbTypeCode[0]);
                            try {
                                // getResourceId returns 0 when the index has no resource;
                                // getDrawable then throws, and the catch keeps icon_image.
                                noImageDrawable = ContextCompat.getDrawable(context, imageIcons.getResourceId(typeIndex, 0));
                            } catch (Exception ex) {
                                Logger.logError("DDayAlarmReceiver", "DDAY", ex);
                            }
                            // The TypedArray must be recycled once its resource id has been read.
                            imageIcons.recycle();

                            /*** 디데이 기본정보 가져오기 **********************************************************************************/
                            dDayCalc = DateUtils.calculateDDay(context, dbTypeCode[0], dbDDayDate[0], dbDDayDisplay[0]);

                            Logger.logInfo("DDayAlarmReceiver", "DDAY", "WORK_MANAGER onReceive() alarm dDayCalc :" + dDayCalc);

                            // An empty path, a missing file, a failed decode or a zero-size bitmap
                            // all fall back to the type icon converted to a bitmap.
                            if (dbImageSrc[0].isEmpty()) {
                                bm = CommonUtils.drawableToBitmap(noImageDrawable);
                            } else {
                                File fileImgSrc = new File(dbImageSrc[0]);
                                if (!fileImgSrc.exists()) {
                                    bm = CommonUtils.drawableToBitmap(noImageDrawable);
                                } else {
                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // A sample size of 4 decodes at a quarter of the width and
                                        // height. For example, a 4000x3000 photo loads as about
                                        // 1000x750, which keeps memory low inside a receiver.
                                        options.inSampleSize = 4;
                                        Bitmap tmpImgBm = BitmapFactory.decodeFile(fileImgSrc.getAbsolutePath(), options);
                                        // decodeFile returns null for an unreadable file; calling
                                        // getWidth on it then throws, and the catch below
                                        // substitutes the icon.
                                        if (tmpImgBm.getWidth() > 0 || tmpImgBm.getHeight() > 0) {
                                            bm = BitmapUtils.getRoundedBitmap(tmpImgBm, 5);
                                        } else {
                                            bm = CommonUtils.drawableToBitmap(noImageDrawable);
                                        }
                                    } catch (Exception ex) {
                                        Logger.logError("DDayAlarmReceiver", "DDAY", ex);
                                        bm = CommonUtils.drawableToBitmap(noImageDrawable);
                                    }
                                }
                            }

                            NotificationHelper.sendNotificationForNotiAlert(context, alarmDBId, dbTitle[0], dDayCalc.getTitle(), bm);

                            // Returning here marks the only path that posts a notification; every
                            // other path falls through without one.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the query, the d-day calculation or the image handling is only
                // logged, so the broadcast ends without a notification.
                Logger.logError("DDayAlarmReceiver", "DDAY", e);
            }
        } else {
            Logger.logInfo("DDayAlarmReceiver", "DDAY", "################################# WORK_MANAGER onReceive() 이상호출 - alarmCode, alarmDbId : " + alarmCode + ", " + alarmDBId);
        }
    }
}
