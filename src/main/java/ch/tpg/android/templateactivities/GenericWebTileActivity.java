/*
 * Shows a rows-by-columns grid of square image tiles from the app assets as a single HTML table in
 * a zoomable WebView. The table is padded with margins so it sits centred in a square page.
 * Subclasses supply the tile count, tile size, digit width and a file pattern containing %row% and
 * %col%. onCreate computes the page size and margins, builds the HTML and loads it with the asset
 * folder as the base URL. A progress dialog stays up until a scale change at the top-left corner
 * triggers centring, or until the activity pauses.
 */
package ch.tpg.android.templateactivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.tpg.android.R;
import ch.tpg.android.utils.Tools;

public abstract class GenericWebTileActivity extends GenericWebActivity {

	private static final String ASSET_BASE_DIR = "file:///android_asset/";
	public static final String ROW_IDENTIFIER = "%row%";
	public static final String COL_IDENTIFIER = "%col%";
	private ProgressDialog dialog;
	private int marginHeight;
	private int marginWidth;
	private int totalSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// The page is a square whose side is the larger grid side plus one tile of margin on each
		// side. For example, 4 columns, 3 rows and 256-pixel tiles give width 1024 and height 768.
		// That makes totalSize 1536, marginHeight 384 and marginWidth 256.
		totalSize = Math.max(getHeight(), getWidth()) + 2 * getTileSize();
		marginHeight = (totalSize - getHeight()) / 2;
		marginWidth = (totalSize - getWidth()) / 2;
		
		getWebView().setHorizontalScrollBarEnabled(false);
		getWebView().setVerticalScrollBarEnabled(false);
		
		getWebView().getSettings().setLoadWithOverviewMode(true);
		getWebView().getSettings().setBuiltInZoomControls(true);
		getWebView().getSettings().setSupportZoom(true);
		getWebView().getSettings().setUseWideViewPort(true);
		
		getWebView().setWebViewClient(new WebViewClient() {
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				
				// Centring only happens when the scale changes while the view is still scrolled to
				// the origin, so a zoom after the user has panned keeps the position. centerView
				// runs 500 ms later, followed by closing the loading dialog.
				if (view.getScrollX() == 0 && view.getScrollY() == 0) {
					getWebView().postDelayed(new Runnable() {
						@Override
						public void run() {
							centerView();
							stopLoading();
						}
					}, 500);
				}
			}
		});
		
		startLoading();
		getWebView().loadDataWithBaseURL(ASSET_BASE_DIR, buildPageHtml(), "text/html", "UTF-8", null);
	}

	@Override
	protected void onPause() {
		// Dismissing the dialog here keeps it from staying attached to an activity that is leaving
		// the foreground.
		stopLoading();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void startLoading() {
		// ProgressDialog.show both creates and displays the dialog. stopLoading clears the field,
		// so the reuse branch is only taken when startLoading runs twice without a stop in
		// between.
		if (this.dialog != null) {
			this.dialog.show();
		} else {
			this.dialog = newProgress();
		}
	}

	public void stopLoading() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}
	
	private ProgressDialog newProgress() {
		return ProgressDialog.show(this, getLoadingDialogTitle(), getLoadingDialogMessage(), true, true);
	}
	
	public String getLoadingDialogTitle() {
		return getResources().getString(R.string.loading_default_title);
	}

	public String getLoadingDialogMessage() {
		return getResources().getString(R.string.loading_default_message);
	}
	
	public int getWidth() {
		return getNbCols() * getTileSize();
	}

	public int getHeight() {
		return getNbRows() * getTileSize();
	}
	
	public void centerView() {
		
		float scale = getWebView().getScale();
		// Both scaled extents use totalSize because the page is square. For example, totalSize
		// 1536 at scale 0.5 gives 768, and in a 480-pixel-wide view x is (768 - 480) / 2 = 144.
		int totalWidth = Math.round(totalSize * scale);
		int totalHeight = Math.round(totalSize * scale);
		int w = getWebView().getRight() - getWebView().getLeft();
		int h = getWebView().getBottom() - getWebView().getTop();
		int x = (totalWidth - w) / 2;
		int y = (totalHeight - h) / 2;
		getWebView().scrollTo(x, y);
	}
	
	/**
	 * The column and row numbers are padded with '0' to nbDigits by Tools.addPadding. They are
	 * then substituted into the file pattern, column first, and the result is prefixed with the
	 * asset base URL.
	 */
	public String getTile(int col, int row, int nbDigits) {
		String strCol = Tools.addPadding("" + col, '0', nbDigits, true);
		String strRow = Tools.addPadding("" + row, '0', nbDigits, true);
		return ASSET_BASE_DIR + getFilePattern().replace(COL_IDENTIFIER, strCol).replace(ROW_IDENTIFIER, strRow);
	}
	
	public String buildPageHtml() {
		StringBuilder builder = new StringBuilder();

		builder.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse:collapse;margin-top:" + marginHeight + "px;margin-bottom:" + marginHeight + "px;margin-left:" + marginWidth + "px;margin-right:" + marginWidth + "px;\">");

		for (int row = 0; row < getNbRows(); row++) {
			builder.append("<tr>");

			for (int col = 0; col < getNbCols(); col++) {
				builder.append("<td>");
				builder.append("<img alt=\"" + row + "," + col + "\" src=\"");
				builder.append(getTile(col, row, getTileNumberSize()));
				builder.append("\" />");
				builder.append("</td>");
			}

			builder.append("</tr>");
		}

		builder.append("</table>");
		
		return builder.toString();
	}
	
	public abstract int getTileNumberSize();
	public abstract int getNbRows();
	public abstract int getNbCols();
	public abstract int getTileSize();
	public abstract String getFilePattern();
}
