package ch.tpg.android.templateactivities;

/**
 * Supplies the texts of the progress dialog that loadable activities show while loading.
 */
public interface ILoadableActivity {

	/**
	 * @return Text to display as the progress dialog's title
	 */
	public String getLoadingDialogTitle();
	
	/**
	 * @return Text to display as the progress dialog's message
	 */
	public String getLoadingDialogMessage();
}
