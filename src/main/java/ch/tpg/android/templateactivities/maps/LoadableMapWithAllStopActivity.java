/*
 * Adds a map button that switches between the activity's own overlay layers and a layer holding
 * every physical stop. The first switch to 'all' fetches the stop list once through a loader,
 * whose callback builds a blue-pin StopsOverlay, registers it as the 'allStops' layer and
 * refreshes. Later switches only flip layer visibility in showAllRefresh. A rotating spinner
 * replaces the button until that refresh posts its UI update.
 */
package ch.tpg.android.templateactivities.maps;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.tpg.android.R;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.PhysicalStopsLoader;

import java.util.ArrayList;

public abstract class LoadableMapWithAllStopActivity<T> extends LoadableMapActivity<T>
{

	private boolean showAll = false;
	/**
	 * Null until the loader succeeds; a switch to 'all' checks it to decide whether the loader
	 * must be started.
	 */
	private ArrayList<PhysicalStop> allPhysicalStops;
	private StopsOverlay allPhysicalStopsOverlay;
	private ImageView showAllButton, showAllLoading;
	private RelativeLayout showAllLayout;
	private Animation showAllLoadingRotation;
	private AbstractArrayListLoaderCallbacks<PhysicalStop> allPhysicalStopsCallbacks = new AbstractArrayListLoaderCallbacks<PhysicalStop>()
	{

		@Override
		public Loader<DatedArrayList<PhysicalStop>> buildLoader(int id, Bundle args)
		{
			return new PhysicalStopsLoader(LoadableMapWithAllStopActivity.this);
		}

		@Override
		public void onSuccess(DatedArrayList<PhysicalStop> stops)
		{
			allPhysicalStops = stops;
			// A new overlay is built on each success and registered under the fixed key
			// 'allStops'.
			allPhysicalStopsOverlay = new StopsOverlay(LoadableMapWithAllStopActivity.this, R.drawable.map_pin_blue);
			allPhysicalStopsOverlay.addAll(allPhysicalStops);
			addOverlayLayer("allStops", allPhysicalStopsOverlay);
			showAllRefresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// LOADING ANIMATION
		showAllLoadingRotation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
		// Repeats until showAllRefresh cancels it, so the spinner keeps turning while the stops
		// load.
		showAllLoadingRotation.setRepeatCount(Animation.INFINITE);
		showAllLoadingRotation.setRepeatMode(Animation.RESTART);
		showAllLoadingRotation.setFillAfter(false);

		// MAP SHOW ALL BUTTON

		showAllLayout = new RelativeLayout(this);
		showAllLayout.setBackgroundResource(R.drawable.tpg_button_background_grey_pressed);

		showAllLoading = new ImageView(this);
		showAllLoading.setImageResource(R.drawable.loading);
		showAllLoading.setVisibility(View.GONE);
		showAllLayout.addView(showAllLoading);

		showAllButton = new ImageView(this);
		showAllButton.setImageResource(R.drawable.map_icon_all_off);
		showAllButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Every tap hides the button and shows the spinner. Only showAllRefresh swaps them
				// back; on the first tap to 'all' that happens in the loader's onSuccess.
				showAllButton.setVisibility(View.GONE);
				showAllLoading.setVisibility(View.VISIBLE);
				showAllLoading.setAnimation(showAllLoadingRotation);
				showAllLoadingRotation.reset();
				showAllLoadingRotation.start();

				showAll = !showAll;
				if (showAll)
				{
					showAllButton.setImageResource(R.drawable.map_icon_all_on);
					if (allPhysicalStops != null)
					{
						showAllRefresh();
					}
					else
					{
						AbstractArrayListLoaderCallbacks.initLoader(0, null, allPhysicalStopsCallbacks);
					}
				}
				else
				{
					showAllButton.setImageResource(R.drawable.map_icon_all_off);
					showAllRefresh();
				}
			}
		});
		showAllLayout.addView(showAllButton);

		addMapButtonFirst(showAllLayout);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		allPhysicalStopsCallbacks.destroy();
	}

	private boolean isRefreshingAll = false;

	private void showAllRefresh()
	{
		// Guards against a nested call while the layers are being toggled. The flag is cleared
		// before returning, so calls made one after another all run.
		if (isRefreshingAll)
		{
			return;
		}
		isRefreshingAll = true;

		for (MapsOverlay overlay : overlayLayers.values())
		{
			// Only the stop layer follows showAll; every other layer gets the opposite. Before the
			// stops load the stop overlay field is null, so no layer matches it and all of them
			// are set to !showAll.
			if (overlay == allPhysicalStopsOverlay)
			{
				overlay.setVisible(showAll);
			}
			else
			{
				overlay.setVisible(!showAll);
			}
		}
		// The spinner is stopped and the button restored before refreshOverlay redraws with the
		// new visibilities.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showAllLoadingRotation.cancel();
				showAllLoading.clearAnimation();
				showAllButton.setVisibility(View.VISIBLE);
				showAllLoading.setVisibility(View.GONE);

				refreshOverlay();
			}
		});
		isRefreshingAll = false;
	}
}
