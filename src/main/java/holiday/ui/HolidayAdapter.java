/*
 * RecyclerView adapter that lists holidays, with one row per entry showing the date, local name
 * and name. Tapping a row opens the calendar screen at that holiday's date. The add button opens
 * the d-day creation screen, filled in with the date and both names.
 */
package holiday.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.AddDDayActivity;
import com.tordaro.smartdday.activities.CalendarActivity;
import holiday.data.HolidayApi.Holiday;

import java.util.List;

public class HolidayAdapter extends RecyclerView.Adapter<HolidayAdapter.HolidayViewHolder> {

    /**
     * The caller's list is stored by reference. If the caller changes it, the adapter's notify
     * methods must be called or RecyclerView will show stale or inconsistent rows.
     */
    private List<Holiday> holidays;

    public HolidayAdapter(List<Holiday> holidays) {
        this.holidays = holidays;
    }

    @NonNull
    @Override
    public HolidayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // applies the layout's own layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday, parent, false);
        return new HolidayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolidayViewHolder holder, int position) {
        Holiday holiday = holidays.get(position);
        holder.dateText.setText(holiday.getDate());
        holder.localNameText.setText(holiday.getLocalName());
        holder.nameText.setText(holiday.getName());

        // Holders are recycled, so both listeners are set again on every bind. Each lambda
        // captures the holiday of the current position, replacing the previous item's listener.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), CalendarActivity.class);
            // The receiving screens read the "selectedDate" key, so the extra names here must
            // match theirs.
            intent.putExtra("selectedDate", holiday.getDate());
            view.getContext().startActivity(intent);
        });

        holder.addButton.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), AddDDayActivity.class);
            intent.putExtra("selectedDate", holiday.getDate());
            intent.putExtra("selectedLocalName", holiday.getLocalName());
            intent.putExtra("selectedEnglishName", holiday.getName());
            view.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The item count comes straight from the list, so a null list would throw here.
        return holidays.size();
    }

    public static class HolidayViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, localNameText, nameText;
        Button addButton;

        /**
         * Each view is looked up once, when the holder is created, and reused on every later bind.
         */
        public HolidayViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);
            localNameText = itemView.findViewById(R.id.local_name);
            nameText = itemView.findViewById(R.id.name);
            addButton = itemView.findViewById(R.id.add);
        }
    }
}
