/*
 * Extends ArrayList with load metadata: an optional TpgException, the server's timestamp string, a
 * derived HH:mm display time and the local time in milliseconds when the data was obtained. The
 * display time is computed from the server string on the first getHeure call and then kept.
 */
package ch.tpg.android.webservice.loaders;

import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TpgException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatedArrayList<T> extends ArrayList<T> {

	/**
	 * These formats are static, so one instance of each serves every list.
	 */
	private static final SimpleDateFormat WS_DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.UK);
	private static final Pattern HEURE_PATERN = Pattern.compile("[0-9]{2}:[0-9]{2}:[0-9]{2}");
	private static final SimpleDateFormat HEURE_FULL_FORMAT = new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat HEURE_FORMAT = new SimpleDateFormat("HH:mm");

	private TpgException exception = null;
	private String timeReceived;
	private String heure;
	private Long localTimestamp;

	public boolean hasException() {
		return exception != null;
	}

	public TpgException getException() {
		return exception;
	}

	public void setException(TpgException tpgException) {
		exception = tpgException;
	}

	private void convertTimestampToHeure() {
		// Tries three readings in turn: the full service date format, then the first HH:mm:ss
		// found anywhere, then epoch milliseconds; for "updated 14:30:15" the second gives
		// "14:30". If none parses, heure stays null and the next call retries.
		if (heure == null && timeReceived != null) {
			Logger.info(timeReceived);
			// On essaie de parser timeReceived en date si on à le format de l'api
			Date date = null;
			try {
				date = (WS_DATE_FORMAT).parse(timeReceived.trim());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date == null) {
				try {
					Matcher m = HEURE_PATERN.matcher(timeReceived);
					// When no time is found, group() throws IllegalStateException, caught below.
					m.find();
					date = HEURE_FULL_FORMAT.parse(m.group());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (date == null) {
				try {
					date = new Date(Long.valueOf(timeReceived));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date != null) {
				heure = HEURE_FORMAT.format(date);
			}
		}
	}

	public String getTimeReceived() {
		return timeReceived;
	}

	public void setTimeReceived(String timeReceived) {
		this.timeReceived = timeReceived;
	}

	/**
	 * Tries a plain number first, then the service date format; null or unparsable text gives 0.
	 */
	public long getTimeReceivedLong() {
		if (timeReceived == null){
			return 0;
		} else { // On essaie de parser timeReceived en long ou date si on à le format de l'api
			Long result = null;
			try {
				result = Long.valueOf(timeReceived);
			} catch (NumberFormatException e) {
			}
			if (result == null) {
				try {
					result = (WS_DATE_FORMAT).parse(timeReceived).getTime();
				} catch (ParseException e) {
				}
			}
			return result == null ? 0 : result;
		}
	}

	public String getHeure() {
		if (heure == null) {
			convertTimestampToHeure();
		}
		return heure;
	}

	public Long getLocalTimestamp() {
		return localTimestamp;
	}

	public void setLocalTimestamp(Long localTimestamp) {
		this.localTimestamp = localTimestamp;
	}

	/**
	 * A value set here wins over the derived one, since conversion only runs while heure is null.
	 */
	public void setHeure(String heure) {
		this.heure = heure;
	}

}
