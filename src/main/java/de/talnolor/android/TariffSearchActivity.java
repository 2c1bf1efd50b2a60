package de.talnolor.android;

import android.content.Intent;

import de.talnolor.main.TalnolorApp;
import de.talnolor.utils.AppUtils;

import talnolor.TariffFilter;
import talnolor.TariffSearchRunnable;

public class TariffSearchActivity extends TalnolorApp {
    /**
     * Action that must be provided for the activity, allowing it to start a tariff search.
     */
    private static final String ACTION_TARIFFSEARCH = "de.talnolor.android.ACTION_TARIFFSEARCH";

    /**
     * The EXTRA constant for the filterstring, holding all parameters for the tariff search.
     */
    private static final String EXTRA_TARIFF_FILTER = "de.talnolor.android.EXTRA_TARIFF_FILTER";

    public static final int REQUEST_NONE = 0;

    /**
     * Default content is skipped only when launched with ACTION_TARIFFSEARCH. A null intent or any
     * other action keeps the normal start.
     */
    @Override
    public final boolean showsDefaultContent() {
        Intent intent = getIntent();
        return intent == null || !ACTION_TARIFFSEARCH.equals(intent.getAction());
    }

    /**
     * Mirrors showsDefaultContent, so default state is restored in exactly the cases where default
     * content is shown.
     */
    @Override
    public final boolean restoresDefaultState() {
        Intent intent = getIntent();
        return intent == null || !ACTION_TARIFFSEARCH.equals(intent.getAction());
    }

    /**
     * Starts the tariff search if the activity was launched with {@link #ACTION_TARIFFSEARCH}.
     *
     * @return true, if the tariff search was started
     */
    @Override
    public final boolean handleLaunchIntent() {
        Intent intent = getIntent();

        if (intent == null || intent.getAction() == null
                || !ACTION_TARIFFSEARCH.equals(intent.getAction())) {
            return false;
        }

        // getStringExtra returns null when the extra is absent, and that null is passed to
        // TariffFilter as it is.
        String filterString = intent.getStringExtra(EXTRA_TARIFF_FILTER);
        TariffFilter filter = new TariffFilter(filterString);

        // The search runnable is handed to the UI thread and this call waits on it before true is
        // returned.
        AppUtils.runOnUiThreadAndWait(new TariffSearchRunnable(0, this, filter));

        return true;
    }
}
