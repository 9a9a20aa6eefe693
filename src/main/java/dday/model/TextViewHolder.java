/*
 * Holds the title and subtitle TextView references of one list row.
 */
package dday.model;

import android.widget.TextView;

public class TextViewHolder {
    public TextView titleView;
    public TextView subtitleView;
}
