/*
 * Renders each traffic entry as a list cell. The no-disturbance marker gets its own layout. Other
 * entries show their affected lines in a LinesView and the joined info message below them. They
 * also get a spoken description for TalkBack built from both.
 */
package ch.tpg.android.trafficinfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.lines.LinesView;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.utils.TalkBackHelper;

public class TrafficInfoListAdapter extends UpdatableAdapter<TrafficInfo> {


	public TrafficInfoListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getViewData(int position, View convertView, ViewGroup parent) {
		View view = null;
		TrafficInfo trafficInfo = getItem(position);

		if (trafficInfo.isNoDisturbance()) {
			// A new view is inflated on every call; convertView is not reused.
			view = getLayoutInflater().inflate(R.layout.trafficinfo_no_disturbances_cell, null);
		} else {
			LineTransporter[] lines = trafficInfo.getLineTransporters();

			view = getLayoutInflater().inflate(R.layout.trafficinfo_cell, null);

			LinesView linesView = (LinesView) view.findViewById(R.id.trafficinfo_cell_lignes);
			linesView.update(lines);

			((TextView) view.findViewById(R.id.trafficinfo_cell_message)).setText(trafficInfo.getInfoMessage());

			// Read aloud as the lines text, then ". ", then the same message that is shown on
			// screen.
			view.setContentDescription(TalkBackHelper.getLinesToText(getActivity(), trafficInfo.getLineTransporters()) + ". " + trafficInfo.getInfoMessage());
		}
		return view;
	}

	@Override
	public String getEmptyListMessage() {
		return getActivity().getResources().getString(R.string.traffic_info_no_disturbance);
	}
}
