/*
 * Screen listing current traffic disruptions. Each call to loadData starts two loaders: one for
 * line colours and one for the traffic entries. Traffic results replace the adapter's content, and
 * a null result is shown as a single "no disturbances" cell. When the line colours arrive, the
 * cells are only redrawn. Data is fetched again on each resume, and clicking an item does nothing.
 */
package ch.tpg.android.trafficinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.templateactivities.LoadableListActivity;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.TrafficInformationsLoader;

import java.util.ArrayList;

public class TrafficInfoActivity extends LoadableListActivity<TrafficInfo> {
	
	ArrayList<TrafficInfo> trafficInfos;

	private AbstractArrayListLoaderCallbacks<TrafficInfo> trafficCallbacks = new AbstractArrayListLoaderCallbacks<TrafficInfo>()
	{
			@Override
			public Loader<DatedArrayList<TrafficInfo>> buildLoader(int i, Bundle bundle) {
				return new TrafficInformationsLoader(TrafficInfoActivity.this);
			}

			@Override
			public void onFinish(Loader<DatedArrayList<TrafficInfo>> loader) {
				hideLoading();
			}

			@Override
			public void onSuccess(DatedArrayList<TrafficInfo> result) {
				// A DatedArrayList is used directly as the list; only a null result is replaced
				// with one marker entry.
				ArrayList<TrafficInfo> list = result;
				// Without a result, show the "no disturbance" cell
				if (result == null){
					list = new ArrayList<>();
					list.add(new TrafficInfo(TrafficInfo.SPECIAL_TRAFFIC_INFO_ID_NO_DISTURBACES));
				}



				getAdapter().update(list);
			}

			@Override
			public void onError(Loader<DatedArrayList<TrafficInfo>> loader, TpgException e) {
				showError(e);
			}
	};

	private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>(){
		@Override
		public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle args) {
			return new LineColorsLoader(TrafficInfoActivity.this);
		}

		@Override
		public void onSuccess(DatedArrayList<LineColor> result) {
			// The list content is unchanged; redrawing lets the cells pick up the newly loaded
			// colours.
			getAdapter().notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsManager.reportScreen(this,"InfoTrafic");
	}

	@Override
	public void onListItemClicked(int position) {		
	}

	@Override
	public boolean shouldReloadOnResume() {
		// Makes the list refresh every time the screen comes back to the foreground.
		return true;
	}

	@Override
	protected void loadData(boolean forceRefresh) {
		// initLoader reuses an existing colours loader with id 0 and its data, while restartLoader
		// throws away loader 1 so the traffic entries are fetched anew each time.
		getSupportLoaderManager().initLoader(0, null, lineColorsCallbacks);
		getSupportLoaderManager().restartLoader(1,null,trafficCallbacks);
	}

	@Override
	public String getActivityTitle() {
		return getResources().getString(R.string.main_title_infotrafic);
	}

	@Override
	public UpdatableAdapter<TrafficInfo> createAdapter() {
		return new TrafficInfoListAdapter(this);
	}

	@Override
	public Intent getUpIntent() {
		return null;
	}
}
