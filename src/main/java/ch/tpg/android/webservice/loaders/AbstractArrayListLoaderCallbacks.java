/*
 * Adapts LoaderManager callbacks for loaders that return a DatedArrayList, splitting each finished
 * load into onSuccess, onError and onFinish hooks. The loader built by buildLoader is kept so a
 * completion listener can be attached to it directly. initLoader uses this to run a loader without
 * a LoaderManager: it creates the loader, registers a listener that forwards to onLoadFinished,
 * then starts it.
 */
package ch.tpg.android.webservice.loaders;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TpgException;

public abstract class AbstractArrayListLoaderCallbacks<D extends DataOrMessage> implements LoaderManager.LoaderCallbacks<DatedArrayList<D>> {

	private Loader<DatedArrayList<D>> loader;
	private Loader.OnLoadCompleteListener<DatedArrayList<D>> listener;

	@Override
	public Loader<DatedArrayList<D>> onCreateLoader(int id, Bundle args) {
		loader = buildLoader(id, args);
		return loader;
	}

	abstract public Loader<DatedArrayList<D>> buildLoader(int id, Bundle args);

	public final Loader<DatedArrayList<D>> getLoader() {
		return loader;
	}

	/**
	 * Needs onCreateLoader to have run first, since it uses the stored loader; the previous
	 * listener is detached, ignoring the IllegalStateException the loader throws when that
	 * listener is no longer registered.
	 */
	public final void registerListener(Loader.OnLoadCompleteListener<DatedArrayList<D>> listener) {
		if (this.listener != null) {
			try {
				loader.unregisterListener(this.listener);
			} catch (IllegalStateException e) { }
		}
		this.listener = listener;
		loader.registerListener(loader.getId(), listener);
	}

	@Override
	public final void onLoadFinished(Loader<DatedArrayList<D>> loader, DatedArrayList<D> datas) {
		Exception exception = null;
		try {
			if (datas != null && !datas.isEmpty()) {
				onSuccess(datas);
			}
		} catch (Exception e) {
			exception = e;
			Logger.error("unexpectedException :", e);
		}

		if (datas != null && datas.hasException()) {
			exception = datas.getException();
		}

		if (exception != null) {
			try {
				onError(loader, datas.getException());
			} catch (Exception e) {
				Logger.error("unexpectedException :", e);
			}
		}

		onFinish(loader);
	}

	abstract public void onSuccess(DatedArrayList<D> datas);

	public void onError(Loader<DatedArrayList<D>> loader, TpgException error) {}

	public void onFinish(Loader<DatedArrayList<D>> loader) {}

	@Override
	public void onLoaderReset(Loader<DatedArrayList<D>> loader) {
		/* Ne rien faire */
	}

	/**
	 * Does nothing when no loader was created; otherwise detaches the listener, ignoring the same
	 * IllegalStateException, and stops loading.
	 */
	public void destroy() {
		if (loader != null) {
			if (listener != null) {
				try {
					loader.unregisterListener(listener);
				} catch (IllegalStateException e) { }
			}
			loader.stopLoading();
		}
	}

	public static <U extends DataOrMessage> void initLoader(int id, Bundle args, final AbstractArrayListLoaderCallbacks<U> loaderCallbacks){
		Loader<DatedArrayList<U>> loader = loaderCallbacks.onCreateLoader(id, args);
		loaderCallbacks.registerListener(new Loader.OnLoadCompleteListener<DatedArrayList<U>>() {
			@Override
			public void onLoadComplete(Loader<DatedArrayList<U>> loader, DatedArrayList<U> datas) {
				loaderCallbacks.onLoadFinished(loader, datas);
			}
		});
		loader.startLoading();
	}
}
