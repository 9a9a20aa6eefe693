/*
 * Only stores and returns values; no getter computes or converts anything. Callers must pass all
 * sixteen values in the constructor's order. Several neighbouring parameters share a type:
 * iconIndex and dbid are both ints, and eight Strings run from isNotification to targetDate.
 * Because of this, two swapped arguments still compile and end up in the wrong fields.
 */
package dday.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the D-day list, the notification and the widgets. All values are fixed at
 * construction; the date and calculation fields stay as the strings the callers computed.
 * iconIndex and iconCode are kept with the row but are not read back through a getter.
 */
public class DdayItem {
    private final String typeCode;
    private final String title;
    private final String date;
    private final String displayMark;
    private final Drawable iconDrawable;
    private final int iconIndex;
    private final int dbid;
    /**
     * The three is* flags are Strings, so readers compare them as text. Nothing here checks what
     * values they hold.
     */
    private final String isNotification;
    private final String isWidget;
    private final String isAlert;
    private final String iconCode;
    private final String imageSrc;
    private final String ddayCalc;
    private final String ddayKind;
    private final String targetDate;
    private final int ddayNum;

    public DdayItem(String typeCode, String title, String date, String displayMark,
                    Drawable iconDrawable, int iconIndex, int dbid,
                    String isNotification, String isWidget, String isAlert,
                    String iconCode, String imageSrc,
                    String ddayCalc, String ddayKind, String targetDate, int ddayNum) {
        this.typeCode = typeCode;
        this.title = title;
        this.date = date;
        this.displayMark = displayMark;
        // The Drawable is stored by reference, so any state a caller later sets on it, such as
        // bounds or alpha, is seen by every reader of this item.
        this.iconDrawable = iconDrawable;
        this.iconIndex = iconIndex;
        this.dbid = dbid;
        this.isNotification = isNotification;
        this.isWidget = isWidget;
        this.isAlert = isAlert;
        this.iconCode = iconCode;
        this.imageSrc = imageSrc;
        this.ddayCalc = ddayCalc;
        this.ddayKind = ddayKind;
        this.targetDate = targetDate;
        this.ddayNum = ddayNum;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDisplayMark() {
        return displayMark;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public int getDbid() {
        return dbid;
    }

    public String getIsNotification() {
        return isNotification;
    }

    public String getIsWidget() {
        return isWidget;
    }

    public String getIsAlert() {
        return isAlert;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getDdayCalc() {
        return ddayCalc;
    }

    public String getDdayKind() {
        return ddayKind;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public int getDdayNum() {
        return ddayNum;
    }
}
