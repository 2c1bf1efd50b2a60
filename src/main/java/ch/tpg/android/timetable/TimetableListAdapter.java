/*
 * Binds each TimetableHourEntry to a timetable_cell row, filling the hour and minutes text views
 * and a spoken description for accessibility. It also supplies the string resource text the base
 * adapter asks for through getEmptyListMessage.
 */
package ch.tpg.android.timetable;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.UpdatableAdapter;

/**
 * Bind departures to the list's items.
 *
 */
public class TimetableListAdapter extends UpdatableAdapter<TimetableHourEntry> {
	
	public TimetableListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getViewData(int position, View convertView, ViewGroup parent) {
        TimetableHourEntry timetableHourEntry = getItem(position);

        // Recycled rows are reused and only a null convertView is inflated; the text views are
        // looked up again on each call.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.timetable_cell, null);
        }
        
        TextView textViewHour = (TextView)convertView.findViewById(R.id.timetable_cell_text_hour);
		textViewHour.setText(timetableHourEntry.getHourString());

		TextView textViewMinutes = (TextView)convertView.findViewById(R.id.timetable_cell_text_minutes);
		textViewMinutes.setText(timetableHourEntry.getMinutesString());
		
		//update the content description for accessibility reading
		String str;
		
		// For hour 14 with minutes "05 20 45", the description becomes "14. 05, 20, 45", with the
		// period and commas separating the values when read aloud.
		str = timetableHourEntry.getHourString() + ". ";
		//comma separated
		str += timetableHourEntry.getMinutesString().replace(" ", ", ");
		
		convertView.setContentDescription(str);
        
        return convertView;
	}

	@Override
	public String getEmptyListMessage() {
		return getContext().getString(R.string.KEY_DEPARTURES_NO_MORE);
	}

}
