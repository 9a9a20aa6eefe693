/*
 * Plain holder for the view references of one d-day row, so that views are looked up once and
 * reused. No field is set here, so every field starts null until the caller fills it.
 */
package dday.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordaro.smartdday.utils.FontFitTextView;

public class DdayViewHolder {
    public ImageView iconImage;
    public ImageView badgeImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView dateText;
    public FontFitTextView fontFitText;
    public LinearLayout topLayout;
    public TextView valueText;
    public TextView unitText;
    public TextView countText;
    public TextView labelText;
    public TextView hintText;
    public TextView memoText;
    public LinearLayout bottomLayout;
}
