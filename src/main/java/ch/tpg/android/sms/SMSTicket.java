/*
 * Holds one SMS ticket offer parsed from a JSON object and turns it into what the screens and the
 * SMS app need. The constructor copies French and English texts, an optional Base64 image, two
 * prices and a validity window. Getters choose the language from the device locale, format prices
 * with their currency, and build the message body and the intent that sends it to the service
 * number. getCurrency returns null until setCurrency has been called.
 */
package ch.tpg.android.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.ImageTools;
import ch.tpg.android.utils.Logger;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SMSTicket extends DataOrMessage {

    /**
     * Always two decimals and at least one integer digit: 3.5 gives "3.50", 0.5 gives "0.50".
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("######0.00");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final String SMS_SERVICE_NUMBER = "788";
    public static final String SMS_SERVICE_BASE = "tpg";

    private int id;
    private String base64Image;
    private Bitmap image;
    private String titleFr;
    private String descriptionCourteFr;
    private String descriptionLongueFr;
    private String commentaireFr;
    private String titleEn;
    private String descriptionCourteEn;
    private String descriptionLongueEn;
    private String commentaireEn;
    private String message;
    private Double price;
    private Date dateDebut;
    private Date dateFin;
    private String currency;
    private Double priceEuro;


    /**
     * With a null root every field keeps its default, so id is 0 and all texts, dates and prices
     * are null.
     */
    public SMSTicket(JSONObject root) {
        if (root == null) {
            return;
        }

        id = root.optInt("id", -1);
        // optString gives an empty string, not null, for a missing key, so hasImage checks the
        // length as well.
        base64Image = root.optString("image");
        titleFr = root.optString("titreFr");
        descriptionCourteFr = root.optString("descriptionCourteFr");
        descriptionLongueFr = root.optString("descriptionLongueFr");
        commentaireFr = root.optString("commentaireFr");
        titleEn = root.optString("titleEn");
        descriptionCourteEn = root.optString("descriptionCourteEn");
        descriptionLongueEn = root.optString("descriptionLongueEn");
        commentaireEn = root.optString("commentaireEn");
        message = root.optString("message");

        if (message != null) {
            // A blank message becomes null so getSMSBody falls back to the generated body;
            // otherwise the surrounding spaces are removed.
            if (message.trim().length() == 0) {
                message = null;
            } else {
                message = message.trim();
            }
        }

        String datedeb = root.optString("dateDebut");
        if (datedeb != null) {
            try {
                // A missing key gives an empty string, which fails to parse and leaves the date
                // null, so isValid skips that bound.
                dateDebut = DATE_FORMAT.parse(datedeb);
            } catch (ParseException e) {
                // Keep date to null
            }
        }

        String datefin = root.optString("dateFin");
        if (datefin != null) {
            try {
                dateFin = DATE_FORMAT.parse(datefin);
            } catch (ParseException e) {
                // Keep date to null
            }
        }

        // optDouble gives NaN for a missing or non-numeric value; getPrice and getPriceEuro then
        // show "Prix inconnu".
        price = root.optDouble("prix");
        priceEuro = root.optDouble("prixEuro");
    }

    public int getId() {
        return id;
    }

    @Override
    public String getMessage() {
        return message;
    }

    private boolean isLocaleFrench(Context context){
        // Uses contains rather than equals, so any language code that holds "fr" selects the
        // French texts; every other language gets the English ones.
        return context.getResources().getConfiguration().locale.getLanguage().contains("fr") ;
    }

    public String getTitle(Context context) {
        if (isLocaleFrench(context)) {
            return titleFr;
        }

        return titleEn;
    }

    public String getDescriptionShort(Context context) {
        if (isLocaleFrench(context)) {
            return descriptionCourteFr;
        }

        return descriptionCourteEn;
    }

    public String getDescriptionLong(Context context) {
        if (isLocaleFrench(context)) {
            return descriptionLongueFr;
        }

        return descriptionLongueEn;
    }

    public String getComment(Context context) {
        if (isLocaleFrench(context)) {
            return commentaireFr;
        }

        return commentaireEn;
    }

    public String getSMSBody() {
        if (message != null) {
            return message;
        }

        // Without a custom message, the body is the service keyword followed by the ticket id: id
        // 12 gives "tpg12".
        return SMSTicket.SMS_SERVICE_BASE + id;
    }

    @SuppressLint("NewApi")
    public Intent getIntent(Activity context) {
        Intent intent;

        // From API 19 the SMS goes through ACTION_SENDTO with an smsto URI, aimed at the default
        // SMS app when one is set; older devices use ACTION_VIEW with the MMS-SMS type and the
        // number in the address extra.
        if (Build.VERSION.SDK_INT >= 19) { // KitKat
            Logger.debug("SMS KITKAT");

            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + SMSTicket.SMS_SERVICE_NUMBER));
            intent.putExtra("sms_body", getSMSBody());
            Logger.debug("SMS Body: " + getSMSBody());

            final String myPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (myPackageName != null) {// Can be null in case that there is no default, then the user would be able to choose
                // any app that support this intent.
                intent.setPackage(myPackageName);
            }
        } else {
            Logger.debug("SMS Older");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", SMSTicket.SMS_SERVICE_NUMBER);
            intent.putExtra("sms_body", getSMSBody());
        }

        return intent;
    }

    public boolean hasImage() {
        return base64Image != null && base64Image.length() > 0;
    }

    public Bitmap getImage() {
        if (image == null && hasImage()) {
            image = ImageTools.getBitmapFromBase64(base64Image);
        }

        return image;
    }

    public String getPrice() {
        if (price == null || price.isNaN()) {
            return "Prix inconnu";
        }

        return SMSTicket.PRICE_FORMAT.format(price) + " CHF";
    }

    public Date getDateDebut() {
        return dateDebut;
    }

    public Date getDateFin() {
        return dateFin;
    }

    public boolean isValid() {
        boolean result = true;

        if (dateDebut != null) {
            // A ticket is valid only once its start moment has passed; without a start date this
            // bound is skipped.
            result &= (new Date()).after(dateDebut);
        }

        if (dateFin != null) {
            // The end date parses to midnight at the start of its day; requiring it to be after
            // now minus 24 hours keeps the ticket valid until midnight at the end of that day.
            result &= (new Date(System.currentTimeMillis() - (24*60*60*1000))).before(dateFin); // Yesterday
        }

        return result;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String operatorCountryIso) {
        // Only "FR" maps to euros; "CH" and every other code map to francs.
        if (operatorCountryIso.equals("FR")) {
            currency = "EUR";
        } else if (operatorCountryIso.equals("CH")) {
            currency = "CHF";
        } else {
            currency = "CHF";
        }
    }

    public String getPriceEuro() {
        if (priceEuro == null || priceEuro.isNaN()) {
            return "Prix inconnu";
        }

        return SMSTicket.PRICE_FORMAT.format(priceEuro) + " EUR";
    }
}
