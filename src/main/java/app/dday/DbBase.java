/*
 * Builds the SQLite CREATE TABLE statement for the d-day item tables. The two recognised names get
 * the same column list and differ only in the table name. Any other name gives an empty string.
 * Subclasses inherit the public database handle and the VERSION value of 2.
 */
package app.dday;

import app.date.Logger;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbBase {

    public final int VERSION = 2;
    /**
     * This class never assigns the handle, so whoever uses it must set it before running any
     * query.
     */
    public SQLiteDatabase db;

    public DbBase() {

    }

    /**
     * Names are matched with exact, case-sensitive equals. A null _table is logged as "null" and
     * then throws NullPointerException at the first equals call.
     */
    public static String getCreateTableQuery(String _table) {

        Logger.logInfo("DbBase", "DDAY", "getCreateTableQuery() _table : " + _table);
        StringBuilder sb = new StringBuilder("");

        // Flag and text fields are TEXT, and PRE_ALERT_TIME, REG_DATE, UPDATE_DATE and INT_01..03
        // are INTEGER. Every column except the last ends with a comma, so the statement ends
        // "IS_USE TEXT );". Any column added after IS_USE must move the comma.
        if (_table.equals("tb_my_dday_item")) {
            sb.append("CREATE TABLE ").append("tb_my_dday_item").append("(");
            sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append("TYPE_CODE").append(" TEXT,");
            sb.append("DDAY_TITLE").append(" TEXT,");
            sb.append("DDAY_DATE").append(" TEXT,");
            sb.append("DDAY_TIME").append(" TEXT,");
            sb.append("DDAY_DISPLAY").append(" TEXT, ");
            sb.append("DDAY_MEMO").append(" TEXT,");
            sb.append("IS_NOTIFICATION").append(" TEXT,");
            sb.append("IS_WIDGET").append(" TEXT,");
            sb.append("IS_LOCK_SCREEN").append(" TEXT,");
            sb.append("ICON_CODE").append(" TEXT,");
            sb.append("IMAGE_SRC").append(" TEXT,");
            sb.append("IS_ALERT").append(" TEXT,");
            sb.append("PRE_ALERT_TIME").append(" INTEGER,");
            sb.append("REG_DATE").append(" INTEGER, ");
            sb.append("UPDATE_DATE").append(" INTEGER, ");

            sb.append("STR_01").append(" TEXT,");
            sb.append("STR_02").append(" TEXT,");
            sb.append("STR_03").append(" TEXT,");

            sb.append("INT_01").append(" INTEGER, ");
            sb.append("INT_02").append(" INTEGER, ");
            sb.append("INT_03").append(" INTEGER, ");
            sb.append("IS_USE").append(" TEXT ");

            sb.append(");");

        } else if (_table.equals("temp_my_dday_item")) {
            sb.append("CREATE TABLE ").append("temp_my_dday_item").append("(");
            sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append("TYPE_CODE").append(" TEXT,");
            sb.append("DDAY_TITLE").append(" TEXT,");
            sb.append("DDAY_DATE").append(" TEXT,");
            sb.append("DDAY_TIME").append(" TEXT,");
            sb.append("DDAY_DISPLAY").append(" TEXT, ");
            sb.append("DDAY_MEMO").append(" TEXT,");
            sb.append("IS_NOTIFICATION").append(" TEXT,");
            sb.append("IS_WIDGET").append(" TEXT,");
            sb.append("IS_LOCK_SCREEN").append(" TEXT,");
            sb.append("ICON_CODE").append(" TEXT,");
            sb.append("IMAGE_SRC").append(" TEXT,");
            sb.append("IS_ALERT").append(" TEXT,");
            sb.append("PRE_ALERT_TIME").append(" INTEGER,");
            sb.append("REG_DATE").append(" INTEGER, ");
            sb.append("UPDATE_DATE").append(" INTEGER, ");

            sb.append("STR_01").append(" TEXT,");
            sb.append("STR_02").append(" TEXT,");
            sb.append("STR_03").append(" TEXT,");

            sb.append("INT_01").append(" INTEGER, ");
            sb.append("INT_02").append(" INTEGER, ");
            sb.append("INT_03").append(" INTEGER, ");
            sb.append("IS_USE").append(" TEXT ");

            sb.append(");");
        }

        // An unmatched name returns "", not an exception, so callers get an empty statement.
        return sb.toString();
    }

}
