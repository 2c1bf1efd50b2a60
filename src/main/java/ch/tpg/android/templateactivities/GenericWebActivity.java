/*
 * Base screen that shows one WebView under the action bar, with a custom header and an ad banner.
 * Subclasses give the title through getActivityTitle and fill the view returned by getWebView.
 * onCreate finds the views and hands the ad views to AdHelper, and the same adView goes to
 * AdHelper's resume, pause and destroy calls as the activity moves through its lifecycle. The
 * options menu is the home menu plus any resource ids from getMenuXmls. The home item starts
 * getUpIntent, or finishes the screen when that returns null.
 */
package ch.tpg.android.templateactivities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.ad.AdHelper;
import ch.tpg.android.customheader.CustomHeader;
import ch.tpg.android.customheader.CustomHeaderDelegate;
import ch.tpg.android.utils.ActivityVisibilityManager;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.Tools;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.LinkedList;
import java.util.List;

public abstract class GenericWebActivity extends AppCompatActivity implements CustomHeaderDelegate {

	private AccessibleWebView webView;
	private PublisherAdView adView;
	private ImageView adViewFallback;
	private CustomHeader header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_web_activity);
		this.getSupportActionBar().setTitle(getActivityTitle());
		adView = (PublisherAdView) findViewById(R.id.adView);
		adViewFallback = (ImageView)findViewById(R.id.adViewFallback);
		AdHelper.onCreate(adView, adViewFallback);
		webView = (AccessibleWebView) findViewById(R.id.webview);
		webView.getSettings().setAllowFileAccess(true);
		String s = getActivityTitle();
		setTitle(s);
		// The title is used as both the accessibility text and the content description, so screen
		// readers announce the same string the action bar shows.
		webView.setAccessibilityText(getActivityTitle());
		webView.setContentDescription(s);
		webView.setFocusable(true);
		Logger.info("GenericWebActivity Accessibility text: "+s);
		header = (CustomHeader) findViewById(R.id.custom_header);
		header.updateHeader(this);
	}
	
	/**
	 * Returns a new list on each call so overrides can append their own menu resource ids, as the
	 * loadable subclasses do. An empty list adds nothing beyond the home menu.
	 */
	public List<Integer> getMenuXmls() {
		return new LinkedList<Integer>();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(R.menu.home, menu);
		// Each id is inflated into the same menu, so an id listed twice adds its items twice.
		for (Integer xmlId : getMenuXmls())
			inflater.inflate(xmlId, menu);
		return true;
	}

	@Override
	public boolean initHeader(LinearLayout header) {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.home:
				Intent home = getUpIntent();
				// The default getUpIntent never returns null. Only an override that returns null
				// reaches finish.
				if (home != null) {
					startActivity(home);
				} else {
					// no up intent is defined, simply close this screen
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onResume() {
		AdHelper.showAdInterstitial(this);
		super.onResume();
		AdHelper.onResume(adView, adViewFallback);
		ActivityVisibilityManager.add(this);
		// The default uncaught-exception handler is installed again on every resume, with this
		// activity passed to getInstance.
		Thread.setDefaultUncaughtExceptionHandler(TpgUncaughtExceptionHandler.getInstance(this));
	}
	
	@Override
	protected void onPause() {
		AdHelper.onPause(adView);
		super.onPause();
		
		// Pairs with the add in onResume, so the activity is registered with the visibility
		// manager only between resume and pause.
		ActivityVisibilityManager.remove(this);
	}
	
	@Override
	protected void onDestroy() {
		AdHelper.onDestory(adView);
		super.onDestroy();
	}

	public abstract String getActivityTitle();

	public WebView getWebView() {
		return webView;
	}
	
	public LinearLayout getHeader() {
		return header;
	}
	
	public int getIconResId() {
		return R.drawable.ic_action_main;
	}
	
	public Intent getUpIntent() {
		// use this to get the parent intent for the home button
		return new Intent(this, MainActivity.class);
	}
	
	/**
	 * Reads a raw resource fully into a string. An unknown id gives an empty string instead of an
	 * exception.
	 */
	public String getHtmlFromRaw(int id) {
		try {
			Resources r = getResources();
			return Tools.convertStreamToString(r.openRawResource(id));
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}

	public boolean actionBarStartActivityForResult() {
		return false;
	}
}
