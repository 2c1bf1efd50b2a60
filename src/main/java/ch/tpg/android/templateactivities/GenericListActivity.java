/*
 * Base screen that lays out a list with an ad banner, a header, a hidden last-updated label and a
 * message area. Row taps go to the abstract onListItemClicked and long taps to
 * onListItemLongClicked, which does nothing by default. Subclasses supply the title and may add
 * option menus through getMenuXmls, which are inflated after the home menu. The lifecycle methods
 * pass the ad views to AdHelper, and the activity is added to ActivityVisibilityManager in
 * onResume and removed in onPause. The home item goes to MainActivity with the back stack cleared,
 * or finishes when getUpIntent returns null.
 */
package ch.tpg.android.templateactivities;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.ad.AdHelper;
import ch.tpg.android.customheader.CustomHeader;
import ch.tpg.android.customheader.CustomHeaderDelegate;
import ch.tpg.android.utils.ActivityVisibilityManager;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.PermissionCheckActivity;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Generic activity with a list view, message views and an empty data view.
 *
 *
 */
public abstract class GenericListActivity extends PermissionCheckActivity implements CustomHeaderDelegate {

    /**
     * Views bound in onCreate; the getters return null before then.
     */
    private ListView listView;
    private TextView emptyView;
    private CustomHeader header;
    private PublisherAdView adView;
    private ImageView adViewFallback;
    private TextView lastUpdatedText;
    private LinearLayout messagesContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede the view lookups below.
        setContentView(R.layout.generic_list_activity);

        adView = (PublisherAdView) findViewById(R.id.adView);
        adViewFallback = (ImageView) findViewById(R.id.adViewFallback);
        AdHelper.onCreate(adView, adViewFallback);


        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClicked(position);
            }
        });
        // The listener returns onListItemLongClicked's result; the default false leaves the long
        // click unconsumed, so nothing happens unless a subclass overrides it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onListItemLongClicked(position);
            }
        });
        listView.setLongClickable(true);

        emptyView = (TextView) findViewById(R.id.emptyview);
        lastUpdatedText = (TextView) findViewById(R.id.header_last_updated);
        // Stays hidden until setUpdated receives non-empty text.
        lastUpdatedText.setVisibility(View.GONE);

        messagesContainer = (LinearLayout) findViewById(R.id.messages_container);

        header = (CustomHeader) findViewById(R.id.custom_header);
        header.updateHeader(this);

        updateTitle();
    }

    /**
     * Reruns the same header setup as onCreate, with this activity as the delegate.
     */
    public void updateHeader() {
        header.updateHeader(this);
    }

    /**
     * Returns a list of menus to enable in this activity
     */
    public List<Integer> getMenuXmls() {
        // A new list on each call, so overrides can add their own menu resources to the base
        // result.
        return new LinkedList<>();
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
                // A null up intent closes this screen instead of opening another.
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

        // Ad cleanup runs before super.onDestroy, the reverse of onCreate, where ads are set up
        // after super.
        AdHelper.onDestory(adView);

        super.onDestroy();
    }

    public ListView getListView() {
        return listView;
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
        // A subclass can override getTitleDescription to give the activity title a text that
        // differs from the action bar title.
        setTitle(getTitleDescription());
    }

    /**
     * Set the date label, or hide it when the text is empty
     *
     * @param text the datetime text
     */
    public void setUpdated(String text) {

        // Example: null or "" hides the label, while "10:32" is shown and its background fades
        // over 300 ms. The background must be a TransitionDrawable or the cast throws
        // ClassCastException.
        if (text == null || text.length() == 0) {
            lastUpdatedText.setVisibility(View.GONE);
        } else {
            lastUpdatedText.setText(text);
            lastUpdatedText.setVisibility(View.VISIBLE);
            ((TransitionDrawable) lastUpdatedText.getBackground()).startTransition(300);
        }
    }

    /**
     * Null hides the container but keeps its old children; a non-null list replaces all of them,
     * and an empty list shows an empty container. A view that already has a parent makes addView
     * throw IllegalStateException.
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
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought back and
        // the activities above it are finished, instead of a new one being stacked on top.
        Intent i = new Intent(this, MainActivity.class);
        // deletes the back history
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    public boolean actionBarStartActivityForResult() {
        return false;
    }

    /**
     * Called on item row clicked
     *
     * @param position the index of the item in the ListView
     */
    public abstract void onListItemClicked(int position);

    /**
     * Called on item row long clicked
     *
     * @param position the index of the item in the ListView
     */
    public boolean onListItemLongClicked(int position) {
        return false;
    }

    @Override
    public boolean initHeader(LinearLayout header) {
        return false;
    }
}
