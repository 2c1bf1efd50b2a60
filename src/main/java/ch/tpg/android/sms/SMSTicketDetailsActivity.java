/*
 * Shows the details of one SMS ticket and lets the user send it. onCreate reads the ticket id from
 * the launching intent and looks the ticket up. It fills the image, title, description, price, SMS
 * body and comment views. The buy button either shows an airplane-mode dialog or starts the
 * ticket's own intent, and both outcomes are reported to analytics. The dialog is kept in a field
 * so onDestroy can cancel it, and onOptionsItemSelected relies on getUpIntent for up navigation.
 */
package ch.tpg.android.sms;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.utils.NetworkUtils;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;

public class SMSTicketDetailsActivity extends AppCompatActivity {
    private int id;
    private SMSTicket sms;
    private AlertDialog dialog;

    public static final String INTENT_KEY_SMS_TICKET_ID = "INTENT_KEY_SMS_TICKET_ID";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity);

        // A missing extra gives -1. The lookup result is the only check: if no ticket matches, the
        // activity finishes before any view is touched, so the rest of onCreate can assume sms is
        // not null.
        id = getIntent().getIntExtra(INTENT_KEY_SMS_TICKET_ID, -1);
        sms = SMSTicketActivity.getTicket(id);
        if (sms == null) {
            finish();
            return;
        }

        final ImageView image = (ImageView) findViewById(R.id.image);
        TextView title = (TextView) findViewById(R.id.title);
        TextView description = (TextView) findViewById(R.id.description);
        TextView price = (TextView) findViewById(R.id.price);

        EditText smsPreview = (EditText) findViewById(R.id.sms_preview);
        Button buyButton = (Button) findViewById(R.id.buyButton);

        View commentBlock = findViewById(R.id.commentBlock);
        TextView comment = (TextView) findViewById(R.id.comment);

        // Without an image the view is GONE, not INVISIBLE, so the layout closes the gap.
        if (sms.hasImage()) {
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(sms.getImage());
        } else {
            image.setVisibility(View.GONE);
        }

        title.setText(sms.getTitle(this));

        description.setText(sms.getDescriptionLong(this));

        // A ticket in "EUR" shows its euro price string. Any other currency falls back to the
        // default price.
        if (sms.getCurrency().equals("EUR"))
            price.setText(sms.getPriceEuro());
        else
            price.setText(sms.getPrice());

        smsPreview.setText(sms.getSMSBody());

        String commentString = sms.getComment(this);
        // A null or empty comment hides the whole comment block, label included, not only the text
        // view.
        if (commentString != null && commentString.length() > 0) {
            comment.setText(commentString);
        } else {
            commentBlock.setVisibility(View.GONE);
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(NetworkUtils.isAirplaneModeOn(SMSTicketDetailsActivity.this)) {
                    // No network request is made in airplane mode. The dialog carries an
                    // SMS-specific message and is kept in the field so onDestroy can close it.
                    TpgException airplaneModeException = new NetworkUtils.AirplaneModeException(SMSTicketDetailsActivity.this, null);
                    airplaneModeException.setErrorMessage(R.string.error_network_airplane_message_sms);
                    dialog = airplaneModeException.getAlertDialog(SMSTicketDetailsActivity.this);
                    dialog.show();
                } else {
                    try {
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // ticket intent. In that case the "Ticket" event below is skipped and only
                        // "TicketError" is reported, with the exception text.
                        startActivity(sms.getIntent(SMSTicketDetailsActivity.this));

                        AnalyticsManager.reportEvent(
                                SMSTicketDetailsActivity.this,
                                "Ticket",
                                new String[]{sms.getSMSBody()}
                        );
                    } catch (ActivityNotFoundException e) {
                        AnalyticsManager.reportEvent(
                                SMSTicketDetailsActivity.this,
                                "TicketError",
                                new String[]{e.toString()}
                        );
                    }
                }
            }
        });

        AnalyticsManager.reportScreen(this, "Ticket");
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the process-wide handler is always built from the activity most
        // recently in front.
        Thread.setDefaultUncaughtExceptionHandler(TpgUncaughtExceptionHandler.getInstance(this));
    }

    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // cancelled here.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
                // A null up intent means there is no parent to open, and the activity simply
                // closes.
                Intent upIntent = getUpIntent();
                if(upIntent != null) {
                    startActivity(upIntent);
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Override by subclass.
     * @return UP navigation intent. Can be null.
     */
    public Intent getUpIntent() {
        // The default goes back to MainActivity. A subclass may return null to make the up button
        // only finish this screen.
        return new Intent(this, MainActivity.class);
    }
}
