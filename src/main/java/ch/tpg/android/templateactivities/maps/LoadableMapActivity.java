/*
 * Adds a blocking loading dialog and a reload flow to the map activity. Every onResume and every
 * tap on the reload menu item runs showLoading and then the subclass's loadData; the subclass ends
 * the cycle with hideLoading or showError. The isLoading flag and the single dialog field are
 * shared, so a second showLoading during a load does nothing. onPause drops the dialog, so the
 * next resume builds a fresh one.
 */
package ch.tpg.android.templateactivities.maps;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.ILoadableActivity;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.utils.TpgException;

import java.util.List;

public abstract class LoadableMapActivity<T> extends GenericMapActivity implements ILoadableActivity
{
	private ProgressDialog dialog;
	private boolean isLoading = false;

	@Override
	protected void onPause()
	{
		// The dialog is dismissed rather than kept because resume always reloads and recreates it;
		// clearing isLoading lets that showLoading pass its guard.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		isLoading = false;
		super.onPause();
	}

	protected abstract void loadData();

	@Override
	protected void onResume()
	{
		super.onResume();
		reloadData();
	}

	private ProgressDialog newProgress()
	{
		// The two trailing flags make the dialog indeterminate and cancelable.
		return ProgressDialog.show(this, getLoadingDialogTitle(), getLoadingDialogMessage(), true, true);
	}

	@Override
	public List<Integer> getMenuXmls()
	{
		List<Integer> xmls = super.getMenuXmls();
		xmls.add(R.menu.loadable_list_activity);
		return xmls;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.reload)
		{
			reloadData();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public String getLoadingDialogTitle()
	{
		return getResources().getString(R.string.loading_default_title);
	}

	@Override
	public String getLoadingDialogMessage()
	{
		return getResources().getString(R.string.loading_default_message);
	}

	public void reloadData()
	{
		showLoading();
		loadData();
	}

	public void showError(TpgException e)
	{
		hideLoading();

		if (!isFinishing())
		{
			// Retry restarts the whole cycle through reloadData, which shows the dialog again.
			TpgDialogBuilder alertDialogBuilder = e.getAlertDialogBuilder(this);
			alertDialogBuilder.setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					reloadData();
				}
			});
			alertDialogBuilder.show();
		}
	}

	public void showLoading()
	{
		if (!isLoading && !isFinishing())
		{
			isLoading = true;

			if (dialog != null)
			{
				dialog.show();
			}
			else
			{
				dialog = newProgress();
			}
		}
	}

	public void hideLoading()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		isLoading = false;
	}

	public final boolean isLoading()
	{
		return isLoading;
	}

}
