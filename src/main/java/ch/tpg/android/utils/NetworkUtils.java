package ch.tpg.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import ch.tpg.android.R;

/**
 * The state of the device's network and telephony, and the errors shown when it stops the app
 * from reaching its web services or sending SMS.
 */
public class NetworkUtils {

    /**
     * Airplane mode is on: nothing can be sent. Its dialog leads to the airplane mode settings.
     */
    public static class AirplaneModeException extends TpgException {

        public AirplaneModeException(Context context, Exception e) {
            super(context, R.string.error_title, R.string.error_network_airplane_message, e);
            setSettingIntent(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        }
    }

    /**
     * Null when the network can be used; otherwise the error to show, whose dialog leads to the
     * settings that can mend it.
     */
    public static TpgException detectNetworkProblem(Context context) {
        if (isAirplaneModeOn(context)) {
            return new AirplaneModeException(context, null);
        }
        if (!networkConnectionAvailable(context)) {
            TpgException exception = new TpgException(context,
                    R.string.error_webservice_connection_title,
                    R.string.error_network_connection_message, null);
            exception.setSettingIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            return exception;
        }
        return null;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean networkConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the device can send SMS and its SIM is ready.
     */
    public static boolean isSmsCapable(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null
                && telephony.isSmsCapable()
                && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The SIM operator's MCC and MNC as one number (228 01 gives 22801), or 0 when unknown.
     */
    public static int getSimOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        try {
            return operator == null || operator.isEmpty() ? 0 : Integer.parseInt(operator);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
