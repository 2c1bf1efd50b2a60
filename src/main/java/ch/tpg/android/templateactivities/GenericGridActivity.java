/*
 * Base screen that lays out a grid with an ad banner, a header, a hidden last-updated label and a
 * message area, and routes grid taps to the subclass's onListItemClicked. Subclasses supply the
 * title and click handling and may add option menus through getMenuXmls. The lifecycle methods
 * pass the ad views to AdHelper. The activity is added to ActivityVisibilityManager in onResume
 * and removed in onPause. The home item starts the up intent, or finishes when that is null.
 */
package ch.tpg.android.templateactivities;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.ad.AdHelper;
import ch.tpg.android.customheader.CustomHeader;
import ch.tpg.android.customheader.CustomHeaderDelegate;
import ch.tpg.android.utils.ActivityVisibilityManager;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Generic activity with a grid view, message views and an empty data view.
 *
 */
public abstract class GenericGridActivity extends AppCompatActivity implements CustomHeaderDelegate {

	/**
	 * All views are looked up in onCreate, so the getters return null before it runs.
	 */
	private GridView gridview;
	private TextView emptyView;
	private CustomHeader header;
	private PublisherAdView adView;
	private ImageView adViewFallback;
	private TextView lastUpdatedText;
	private LinearLayout messagesContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which search this layout.
        setContentView(R.layout.generic_grid_activity);

		adView = (PublisherAdView) findViewById(R.id.adView);
		adViewFallback = (ImageView) findViewById(R.id.adViewFallback);
        AdHelper.onCreate(adView, adViewFallback);

        gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClicked(position);
			}
		});
		emptyView = (TextView) findViewById(R.id.emptyview);
        lastUpdatedText = (TextView) findViewById(R.id.header_last_updated);
        // Hidden until setUpdated is called.
        lastUpdatedText.setVisibility(View.GONE);

		messagesContainer = (LinearLayout) findViewById(R.id.messages_container);

		header = (CustomHeader) findViewById(R.id.custom_header);
		// This activity is passed as the CustomHeaderDelegate; initHeader below returns false by
		// default.
		header.updateHeader(this);

        // updateTitle calls getSupportActionBar(), which is null when the theme has no action bar,
        // so this call would then throw.
        updateTitle();
	}

	/**
	 * Returns a list of menus to enable in this activity
	 */
	public List<Integer> getMenuXmls() {
		// A new list on each call, so overrides can add their own menu resources to the base
		// result.
		return new LinkedList<Integer>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		List<Integer> menus = getMenuXmls();

		MenuInflater inflater = getMenuInflater();
		// The home menu is inflated first, then each resource from getMenuXmls in list order.
		inflater.inflate(R.menu.home, menu);

		for (Integer i : menus) {
			inflater.inflate(i, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.home) {

			Intent intent = getUpIntent();
			if (intent != null) {
				startActivity(intent);
			} else {
				finish();
			}

			return true;

		} else {

			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {

        AdHelper.showAdInterstitial(this);

		super.onResume();

		AdHelper.onResume(adView, adViewFallback);

		ActivityVisibilityManager.add(this);
		// Replaces the process-wide default handler for all threads on every resume, using the
		// instance obtained for the activity resumed last.
		Thread.setDefaultUncaughtExceptionHandler(TpgUncaughtExceptionHandler
				.getInstance(this));
	}

	@Override
	protected void onPause() {
		super.onPause();

		AdHelper.onPause(adView);

		// Undoes the add in onResume.
		ActivityVisibilityManager.remove(this);
	}

	@Override
	protected void onDestroy() {

		AdHelper.onDestory(adView);

		super.onDestroy();
	}

	public GridView getGridView() {
		return gridview;
	}

	public TextView getEmptyView() {
		return emptyView;
	}

	public LinearLayout getHeader() {
		return header;
	}

	public abstract String getActivityTitle();

	public String getTitleDescription() {
		return getActivityTitle();
	}

	public void updateTitle() {
        getSupportActionBar().setTitle(getActivityTitle());
        setTitle(getTitleDescription());
	}

    /**
     * Always shows the label, even for null or empty text. The background must be a
     * TransitionDrawable or the cast throws ClassCastException; the fade runs for 300 ms.
     */
    public void setUpdated(String text) {
        lastUpdatedText.setText(text);
        lastUpdatedText.setVisibility(View.VISIBLE);
        ((TransitionDrawable) lastUpdatedText.getBackground()).startTransition(300);
    }

    /**
     * Null hides the container but keeps its old children; a non-null list replaces all of them,
     * and an empty list shows an empty container. A view that already has a parent makes addView
     * throw IllegalStateException; views with TransitionDrawable backgrounds fade in over 400 ms.
     */
    public void setMessageViews(ArrayList<View> views) {
		if (views != null) {
			messagesContainer.removeAllViews();
			for (View v : views) {
				messagesContainer.addView(v);
				if (v.getBackground() instanceof TransitionDrawable) {
					((TransitionDrawable) v.getBackground()).startTransition(400);
					Logger.info("Message transition..");
				} else {
					Logger.info("NO Message transition.");
				}
			}
			messagesContainer.setVisibility(View.VISIBLE);
		} else {
			messagesContainer.setVisibility(View.GONE);
		}
	}

    /**
     * Intent to perform when clicking on the home button.
     *
     * @return the intent
     */
	public Intent getUpIntent() {
		// Unlike GenericListActivity, no FLAG_ACTIVITY_CLEAR_TOP is set here, so a new
		// MainActivity may be stacked on top of this one.
		return new Intent(this, MainActivity.class);
	}

    /**
     * Called on item row clicked
     *
     * @param position the index of the item in the ListView
     */
	public abstract void onListItemClicked(int position);

	@Override
	public boolean initHeader(LinearLayout header) {
		return false;
	}

	public boolean actionBarStartActivityForResult() {
		return false;
	}
}
