/*
 * Base activity that runs a subclass's loadData behind a modal progress dialog and offers reload
 * and retry. Three flags tie the lifecycle to the dialog. isPaused blocks dialogs while the
 * activity is in the background, and isLoading prevents a second dialog while one is up.
 * didLoadData, which subclasses can set, decides whether onResume loads again. Reloads come from
 * the reload menu item (optionally after a confirmation), from the retry button of an error
 * dialog, or from onResume.
 */
package ch.tpg.android.templateactivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ch.tpg.android.R;
import ch.tpg.android.utils.TpgException;

public abstract class LoadableActivity<T> extends AppCompatActivity implements
		ILoadableActivity {

	private ProgressDialog dialog;
	protected boolean isLoading = false;
	protected boolean didLoadData = false;
	protected boolean isPaused = false;

	@Override
	protected void onPause() {
		// Dropping the dialog and clearing isLoading means a load still running after the pause
		// shows no dialog. It also lets the next showLoading after resume show one again.
		isPaused = true;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		isLoading = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// didLoadData starts false, so this loads on every resume until a subclass sets it to
		// true. Unlike the menu and retry paths, this path passes forceReload as false.
		if (!didLoadData || shouldReloadOnResume()) {
			reloadData(false);
		}
	}

	public boolean shouldReloadOnResume() {
		return false;
	}

	private ProgressDialog newProgress() {
		return ProgressDialog.show(this, getLoadingDialogTitle(),
				getLoadingDialogMessage(), true, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.reload:
			String msg = getConfirmReloadMessage();
			// A null or empty confirmation message skips the dialog and reloads right away.
			if (msg != null && msg.length() > 0) {
				showConfirmReload(msg);
			} else {
				reloadData(true);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected String getConfirmReloadMessage() {
		return null;
	}

	private void showConfirmReload(String msg) {
		TpgDialogBuilder help = new TpgDialogBuilder(this);
		help.setMessage(msg);
		help.setCancelable(true);
		help.setPositiveButton(R.string.KEY_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reloadData(true);
					}
				});
		help.setNegativeButton(R.string.KEY_CANCEL, null);
		help.show();
	}

	@Override
	public String getLoadingDialogTitle() {
		return getResources().getString(R.string.loading_default_title);
	}

	@Override
	public String getLoadingDialogMessage() {
		return getResources().getString(R.string.loading_default_message);
	}

	public void reloadData(boolean forceReload) {
		showLoading();
		loadData(forceReload);
	}

	protected abstract void loadData(boolean forceReload);

	public void showError(TpgException exception) {
		hideLoading();
		// Loading is cleared in every case, but the error dialog is skipped while the activity is
		// paused or finishing, when it has no visible window to attach to.
		if (!this.isPaused && !LoadableActivity.this.isFinishing()) {
			TpgDialogBuilder alertDialogBuilder = exception
					.getAlertDialogBuilder(this);
			alertDialogBuilder.setPositiveButton(R.string.error_button_retry,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reloadData(true);
						}
					});
			alertDialogBuilder.show();
		}
	}

	public void showLoading() {
		// The isLoading guard stops repeated calls from stacking dialogs. Only hideLoading and
		// onPause clear it.
		if (!isLoading && !isPaused && !LoadableActivity.this.isFinishing()) {
			isLoading = true;
			if (this.dialog != null) {
				this.dialog.show();
			} else {
				this.dialog = newProgress();
			}
		}
	}

	public void hideLoading() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		isLoading = false;
	}

	public final boolean isLoading() {
		return isLoading;
	}

}
