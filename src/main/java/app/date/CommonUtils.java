/*
 * Collects helpers used across the app: launching intents with a fallback, building the
 * transparent progress dialog, turning drawables into bitmaps, reading the UI language, refreshing
 * the three home-screen widget providers, mapping sort codes to ORDER BY clauses, capitalizing
 * text and cancelling scheduled alarms. Most helpers catch their own exceptions, either directly
 * or through the method they call, and then log them or fall back to a default value. The widget
 * refreshes are independent of each other, so refreshAllWidgets can simply run them in sequence.
 */
package app.date;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.tordaro.smartdday.services.DDayAlarmReceiver;
import com.tordaro.smartdday.widgets.WidgetProvider01;
import com.tordaro.smartdday.widgets.WidgetProvider02;
import com.tordaro.smartdday.widgets.WidgetProvider03;

import java.util.Locale;
import java.util.Objects;

// Common Utils
public abstract class CommonUtils {
    /**
     * Only one intent is passed, so if it cannot start, reading the absent second intent inside
     * startActivityOrMarket throws too; that is caught as well and the call just ends.
     */
    public static void openDeveloperPage(Context context) {
        // 개발자 페이지
        startActivityOrMarket(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
    }

    public static Dialog createProgressDialog(Context context) {
        // Cancelable means the back key dismisses the dialog; ProgressDialog itself also sets the
        // transparent background in onCreate when it has a window.
        Dialog dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        try {
            // requireNonNull turns a missing window into an exception, which is caught and logged,
            // so the dialog is still returned.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.logError("CommonUtils", "CustomProgressDialog", e);
        }

        return dialog;
    }

    // Drawable 을 Bitmap 으로 변환하기
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap hands back that object directly, so nothing
        // is drawn and the caller shares the bitmap with the drawable.
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        final Bitmap bitmap;
        // A drawable with no intrinsic size, such as a plain color, reports -1 here and is drawn
        // into a single pixel instead.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // 크기 정보가 없으면 1x1 비트맵을 만든다
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds to the canvas size, a side effect that other
        // users of the same drawable will see.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // 현재 언어 코드 (실패 시 "en")
    public static String getLanguage(Context context) {
        try {
            // Reads the first locale in the user's list, for example "ko" or "en"; any failure
            // along the way returns "en" without logging.
            return context.getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "en";
        }
    }

    /**
     * Tries intents[0] and, if starting it throws, intents[1]. With a single argument the second
     * access throws ArrayIndexOutOfBoundsException, which the inner catch absorbs like a launch
     * failure; only the first exception is logged.
     */
    public static void startActivityOrMarket(Context context, Intent... intents) {
        Logger.logInfo("CommonUtils", "DDAY", "CommonUtils > startActivityOrMarket()");
        try {
            context.startActivity(intents[0]);
        } catch (Exception e) {
            try {
                context.startActivity(intents[1]);
            } catch (Exception ex) {
                Logger.logError("CommonUtils", "DDAY", e);
            }
        }
    }

    /**
     * Refreshes every placed instance of this provider in two steps:
     * notifyAppWidgetViewDataChanged makes collection views with id android.R.id.list reload their
     * data, then the ACTION_APPWIDGET_UPDATE broadcast, addressed explicitly to the provider class
     * with the same ids, has it rebuild those widgets. With no widget placed, ids is empty and
     * both steps act on nothing.
     */
    public static void updateWidgetProvider01(Context context) {
        try {
            final Intent intent = new Intent(context.getApplicationContext(), WidgetProvider01.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, WidgetProvider01.class);
            final int[] ids = mgr.getAppWidgetIds(cn);

            mgr.notifyAppWidgetViewDataChanged(ids, android.R.id.list);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logError("CommonUtils", "DDAY", e);
        }
    }

    /**
     * Same steps as updateWidgetProvider01, for the second provider.
     */
    public static void updateWidgetProvider02(Context context) {
        try {
            final Intent intent = new Intent(context.getApplicationContext(), WidgetProvider02.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, WidgetProvider02.class);
            final int[] ids = mgr.getAppWidgetIds(cn);

            mgr.notifyAppWidgetViewDataChanged(ids, android.R.id.list);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logError("CommonUtils", "DDAY", e);
        }
    }

    /**
     * Same steps as updateWidgetProvider01, for the third provider.
     */
    public static void updateWidgetProvider03(Context context) {
        try {
            final Intent intent = new Intent(context.getApplicationContext(), WidgetProvider03.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, WidgetProvider03.class);
            final int[] ids = mgr.getAppWidgetIds(cn);

            mgr.notifyAppWidgetViewDataChanged(ids, android.R.id.list);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logError("CommonUtils", "DDAY", e);
        }
    }

    /**
     * Each update catches its own exceptions, so a failure in one provider does not stop the
     * others from refreshing.
     */
    public static void refreshAllWidgets(Context context) {
        updateWidgetProvider01(context);

        updateWidgetProvider02(context);

        updateWidgetProvider03(context);
    }

    /**
     * Maps a sort code to an ORDER BY clause: S1/S2 use DDAY_TITLE, S3/S4 DDAY_DATE, S5/S6
     * REG_DATE, S7/S8 UPDATE_DATE and S9/S10 TYPE_CODE, with odd codes ascending and even codes
     * descending. An unknown code falls back to "REG_DATE desc"; a null code makes the switch
     * throw, which is caught and gives the same fallback.
     */
    public static String getSortOrder(String orderBy) {
        String _orderBy;
        try {
            switch (orderBy) {
                case "S1":
                    _orderBy = "DDAY_TITLE asc";
                    break;
                case "S2":
                    _orderBy = "DDAY_TITLE desc";
                    break;
                case "S3":
                    _orderBy = "DDAY_DATE asc";
                    break;
                case "S4":
                    _orderBy = "DDAY_DATE desc";
                    break;
                case "S5":
                    _orderBy = "REG_DATE asc";
                    break;
                case "S6":
                    _orderBy = "REG_DATE desc";
                    break;
                case "S7":
                    _orderBy = "UPDATE_DATE asc";
                    break;
                case "S8":
                    _orderBy = "UPDATE_DATE desc";
                    break;
                case "S9":
                    _orderBy = "TYPE_CODE asc";
                    break;
                case "S10":
                    _orderBy = "TYPE_CODE desc";
                    break;
                default:
                    _orderBy = "REG_DATE desc";
                    break;
            }
        } catch (Exception e) {
            _orderBy = "REG_DATE desc";

            Logger.logError("CommonUtils", "DDAY", e);
        }
        return _orderBy;
    }

    // 첫글자만 대문자 변환하기
    public static String capitalize(String str) {
        // temp starts as the input, so that is what is returned on failure: an empty string fails
        // substring(0, 1), and a null fails toLowerCase and comes back as null. Example: "hELLO
        // wORLD" becomes "Hello world", because every letter after the first is lowercased.
        String temp = str;

        try {
            // 첫글자만 대문자로 변환한다.
            temp = str.toLowerCase().substring(0, 1);
            temp = temp.toUpperCase();
            temp = temp + str.toLowerCase().substring(1);
        } catch (Exception e) {
            Logger.logError("CommonUtils", "DDAY", e);
        }

        return temp;
    }

    // 알람 해제하기
    public static void unregisterAlarm(Context context, int alarmCode) {
        try {
            Logger.logInfo("CommonUtils", "DDAY", "unregisterAlarm() - alarmCode : " + alarmCode);

            final Intent intent = new Intent(context, DDayAlarmReceiver.class);
            // This PendingIntent has to match the one the alarm was set with, meaning the same
            // receiver class and request code alarmCode, for AlarmManager.cancel to remove it.
            // From Android 12 a mutability flag is required, hence FLAG_MUTABLE there; older
            // versions use FLAG_UPDATE_CURRENT.
            final PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.getBroadcast(context, alarmCode, intent, PendingIntent.FLAG_MUTABLE)
                    : PendingIntent.getBroadcast(context, alarmCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        } catch (Exception e) {
            Logger.logError("CommonUtils", "DDAY", e);
        }
    }
}
