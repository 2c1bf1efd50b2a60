/*
 * Shows dated notices as dialogs. show walks the static message table, keeps those whose
 * start-to-end window includes today, and displays each one unless SharedPreferences already
 * record it as shown: ever, for once-only messages, or today, for once-per-day ones. The display
 * date is stored as a yyyy-MM-dd string under each message's key, and both display checks compare
 * against that string.
 */
package ch.tpg.android.scheduledMessages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.TpgDialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduledMessages {

    private static ScheduledMessage[] messages = new ScheduledMessage[] {
        new ScheduledMessage("2021-12-01", "2021-12-29",
                "new_network_2021-12",
                R.string.message_new_network_info,
                ScheduledMessage.ScheduledMessageType.ONCE_PER_DAY)
    };

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void show(final Context context) {

        for (final ScheduledMessage message : messages) {
            if (isScheduledToday(message)) {

                // If we add messages that can be shown several time in the day, we must find a way to show them
                // at different times of the day.
                if ((message.isOnlyOnce() && !wasDisplayed(context, message)) || (message.isOncePerDay()
                    && !wasDisplayedToday(context, message))) {

                    showMessage(context, message);
                }
            }
        }
    }

    private static boolean isScheduledToday(ScheduledMessage message) {

        try {
            Date start = dateFormat.parse(message.getStartDate());
            Date end = dateFormat.parse(message.getEndDate());
            // Formatting the current time and parsing it back drops the time of day, so today
            // compares equal to a start or end date on the same day.
            Date today = dateFormat.parse(dateFormat.format(new Date()));
            boolean isInDate = true;
            // The window includes both ends: with start on day 1 and end on day 29, day 1 matches
            // through equals, day 15 through the strictly-between test, and day 30 through
            // neither.
            isInDate &= (today.equals(start) || today.equals(end));
            isInDate |= (start.before(today) && end.after(today));
            return isInDate;
        } catch (ParseException e) {
            // A date that does not parse leaves the message unscheduled.
            e.printStackTrace();
        }

        return false;
    }

    private static boolean wasDisplayed(Context context, ScheduledMessage message) {

        return getMessageDisplayedDate(context, message) != null;
    }

    private static boolean wasDisplayedToday(Context context, ScheduledMessage message) {

        final String today = dateFormat.format(new Date());
        // Compares strings; a missing key gives null, which never equals today.
        return today.equals(getMessageDisplayedDate(context, message));
    }

    private static SharedPreferences getSharedPreferences(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getMessageDisplayedDate(Context context, ScheduledMessage message) {

        return getSharedPreferences(context).getString(message.getKey(), null);
    }

    private static void showMessage(final Context context, final ScheduledMessage message) {

        // The display is recorded before the dialog appears, so a message dismissed without
        // tapping OK still counts as shown; the OK handler stores the same date again.
        setMessageDisplayed(context, message);

        TpgDialogBuilder builder = new TpgDialogBuilder(context);
        builder.setCancelable(true);
        builder.setMessage(message.getMessageId());
        builder.setPositiveButton(R.string.KEY_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            setMessageDisplayed(context, message);
            }
        });

        builder.create().show();
    }

    private static void setMessageDisplayed(Context context, ScheduledMessage message) {

        final String today = dateFormat.format(new Date());

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(message.getKey(), today);
        editor.commit();
    }
}
