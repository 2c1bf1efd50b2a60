/*
 * List screen whose rows each either run a Runnable or start an Intent. Subclasses build the rows
 * in createItems, which onCreate calls after the base layout exists. A tap on row n acts on
 * items[n].
 */
package ch.tpg.android.templateactivities;

import android.content.Intent;
import android.os.Bundle;

/**
 * ListView of activities
 *
 *
 */
public abstract class GenericIntentListActivity extends GenericListActivity {

	/**
	 * One row item of the list view
	 *
	 *
	 */
	public class IntentItem {

		private String title;
		private Intent intent;
		private Runnable runnable;

		/**
		 * The title is resolved at construction through the enclosing activity's resources, so
		 * items need an activity that already has its context, as in createItems called from
		 * onCreate. Each constructor sets either the intent or the runnable and leaves the other
		 * null.
		 */
		public IntentItem(int resourceTitle, Class<?> cls) {
			title = getResources().getString(resourceTitle);
			intent = new Intent(GenericIntentListActivity.this, cls);
		}

		public IntentItem(int resourceTitle, Intent intent) {
			title = getResources().getString(resourceTitle);
			this.intent = intent;
		}

		public IntentItem(int resourceTitle, Runnable runnable) {
			title = getResources().getString(resourceTitle);
			this.runnable = runnable;
		}

		public String getTitle() {
			return title;
		}

		public Intent getIntent() {
			return intent;
		}

		public Runnable getRunnable() {
			return runnable;
		}
	}

	private IntentItem[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		items = createItems();

		getListView().setAdapter(new IntentItemAdapter(this, items));
	}

	/**
	 * Creates an array of intent items. Must be implemented in the subclass
	 *
	 * @return array of {@link IntentItem}
	 */
	public abstract IntentItem[] createItems();

	@Override
	public void onListItemClicked(int position) {
		// A runnable takes precedence over an intent; rows built from a Class or an Intent have a
		// null runnable and start their intent.
		if (items[position].getRunnable() != null) {
			items[position].getRunnable().run();
		} else {
			startActivity(items[position].getIntent());
		}
	}
}
