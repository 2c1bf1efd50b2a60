/*
 * List version of the loadable screen. A subclass's loadData runs behind a progress dialog guarded
 * by isPaused and isLoading, and reloads come from the menu, from an error dialog's retry, or from
 * onResume. The adapter is built lazily through createAdapter and bound with its empty view to the
 * list, and the reload menu is added to the inherited menus. Unlike the grid version, reloadData
 * exposes its force flag through isForceReload while loadData runs. setLastUpdateTime also accepts
 * a null time.
 */
package ch.tpg.android.templateactivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.Tools;
import ch.tpg.android.utils.TpgException;

import java.util.List;

public abstract class LoadableListActivity<T extends DataOrMessage> extends
		GenericListActivity implements ILoadableActivity {

	private ProgressDialog dialog;
	private boolean isLoading = false;
	private String lastUpdateText = null;
	private boolean didLoadData = false;
	/**
	 * True only while reloadData is inside its loadData call. It is false at all other times.
	 */
	private boolean forceReload = false;
	private boolean isPaused = false;

	@Override
	protected void onPause() {
		// Dismissing the dialog and clearing isLoading lets the first showLoading after resume
		// create a new dialog.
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
		setTitle(getTitleDescription());
		// didLoadData is private and starts false. reloadData(false) runs whenever it is false or
		// shouldReloadOnResume returns true.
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
	public List<Integer> getMenuXmls() {
		List<Integer> menu = super.getMenuXmls();
		// The reload menu is appended after the parent's menus, and onOptionsItemSelected handles
		// its R.id.reload item.
		menu.add(R.menu.loadable_list_activity);
		return menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.reload:
			String msg = getConfirmReloadMessage();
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

	private UpdatableAdapter<T> adapter;

	public UpdatableAdapter<T> getAdapter() {
		// Created on first use, together with the empty-view text and the binding to the list
		// view. Later calls return the same adapter.
		if (this.adapter == null) {
			adapter = createAdapter();
			getEmptyView().setText(adapter.getEmptyListMessage());
			// Setting list's content and info message resource
			getListView().setEmptyView(getEmptyView());
			getListView().setAdapter(adapter);
		}
		return adapter;
	}

	public abstract UpdatableAdapter<T> createAdapter();

	/**
	 * Populates the list's adapter
	 */
	public void reloadData(boolean forceReload) {
		showLoading();
		// The flag is set only for the duration of loadData and reset once it returns. For
		// example, after reloadData(true), isForceReload is true inside loadData, but any callback
		// that loadData leaves for later reads false.
		this.forceReload = forceReload;
		loadData(forceReload);
		this.forceReload = false;
	}

	public boolean isForceReload() {
		return forceReload;
	}

	protected abstract void loadData(boolean forceReload);

	public void setLastUpdateText(String update) {
		lastUpdateText = update;
		setUpdated(lastUpdateText);
	}

	public void setLastUpdateTime(String prefix, String time) {
		StringBuilder sb = new StringBuilder();
		if (prefix == null) {
			prefix = getResources().getString(R.string.last_updated);
		}
		// A null time adds nothing. A null prefix and a null time give just the last_updated
		// string; otherwise a space and the localized time follow the prefix.
		sb.append(prefix).append(time == null ? "" : (" " +Tools.getAbsoluteTimeLocalized(this, time)));
		setLastUpdateText(sb.toString());
	}

	public void showError(TpgException exception) {
		hideLoading();
		// Loading is cleared in every case, but the error dialog is skipped while the activity is
		// paused or finishing. Retry reloads with force set to true.
		if (!this.isPaused && !LoadableListActivity.this.isFinishing()) {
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
		if (!isLoading && !isPaused && !LoadableListActivity.this.isFinishing()) {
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
			// The dialog is dismissed only if it is showing, and the reference is dropped either
			// way, so the next showLoading creates a fresh dialog.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		isLoading = false;
	}

	public final boolean isLoading() {
		return isLoading;
	}

}
