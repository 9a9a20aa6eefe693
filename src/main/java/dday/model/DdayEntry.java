/*
 * Immutable record of a d-day title with its date kept both as text and as a Joda DateTime. Note
 * that the constructor takes title first, unlike the field order.
 */
package dday.model;

import org.joda.time.DateTime;

public class DdayEntry {
    private final String date;
    private final String title;
    private final DateTime dateTime;

    public DdayEntry(String title, String date, DateTime dateTime) {
        this.title = title;
        this.date = date;
        this.dateTime = dateTime;
    }

    public String getDate() {
        return date;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public String getTitle() {
        return title;
    }
}
