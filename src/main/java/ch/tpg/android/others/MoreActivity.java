/*
 * Builds the entries of the "more" menu for GenericIntentListActivity. Each IntentItem pairs a
 * title string resource with one of three targets: a ready Intent (such as the external link and
 * the settings intent from Parameters), an activity class to open, or a Runnable to run. The
 * returned array keeps the order in which the entries are added.
 */
package ch.tpg.android.others;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import ch.tpg.android.Parameters;
import ch.tpg.android.R;
import ch.tpg.android.others.routemaps.RouteMapsListActivity;
import ch.tpg.android.templateactivities.GenericIntentListActivity;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.utils.OpenPDF;
import ch.tpg.android.utils.PermissionCheckActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends GenericIntentListActivity {

    @Override
    public IntentItem[] createItems() {
        Intent intentWebshop = new Intent(Intent.ACTION_VIEW);
        intentWebshop.setData(Uri.parse(getString(R.string.webshop_url)));

        Intent intentPaco = new Intent(Intent.ACTION_VIEW);
        intentPaco.setData(Uri.parse(getString(R.string.paco_url)));

        List<IntentItem> itemsList = new ArrayList<IntentItem>();
        itemsList.add(new IntentItem(R.string.more_paco, intentPaco));
        itemsList.add(new IntentItem(R.string.more_quicksearch, QuickSearchActivity.class));
        itemsList.add(new IntentItem(R.string.more_routemaps, RouteMapsListActivity.class));

        // Settings uses the Intent that Parameters builds instead of a fixed activity class.
        itemsList.add(new IntentItem(R.string.more_settings, Parameters.getParametersActivityIntent(this)));
        itemsList.add(new IntentItem(R.string.more_contacts, ContactActivity.class));
        itemsList.add(new IntentItem(R.string.more_legals, LegalsActivity.class));
        itemsList.add(new IntentItem(R.string.more_non_warranty, NonWarrantyActivity.class));
        // This entry runs code instead of opening a screen. It asks for storage write permission
        // and, once that is granted, opens the bundled PDF, or shows an OK-only dialog when no PDF
        // viewer is available.
        itemsList.add(new IntentItem(R.string.more_transport_conditions, new Runnable() {
            @Override
            public void run() {
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionCheckActivity.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                if (OpenPDF.canOpenPdf(MoreActivity.this)) {
                                    // OpenPDF gets the raw resource together with the file name
                                    // "conditions.pdf".
                                    startActivity(OpenPDF.getIntent(MoreActivity.this, R.raw.conditions, "conditions.pdf"));
                                } else {
                                    TpgDialogBuilder builder = new TpgDialogBuilder(MoreActivity.this);
                                    builder.setMessage(R.string.more_transport_conditions_alert);
                                    builder.setNegativeButton(android.R.string.ok, null);
                                    builder.show();
                                }
                            }

                            // A denied permission leaves the tap with no visible effect.
                            @Override
                            public void onDenied() {

                            }
                        });
            }
        }));

        // Because the array passed in already has the list's size, toArray fills that array and
        // returns it.
        IntentItem[] items = itemsList.toArray(new IntentItem[itemsList.size()]);
        return items;
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.main_title_autres);
    }

    @Override
    public Intent getUpIntent() {
        // Returning null gives the superclass no parent screen for up navigation here.
        return null;
    }
}
