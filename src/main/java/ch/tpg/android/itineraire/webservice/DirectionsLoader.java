/*
 * Builds the query for the GetDirections web service from an ItineraireSearchData and turns the
 * JSON reply into a dated list of VoyageGoogle routes. The request and reply are handled by getUrl
 * and parse. Both methods read and write the same searchData object: getUrl fills in missing
 * coordinates from stop ids, and parse overwrites the departure and arrival coordinates with those
 * the server returns. When the reply status is not OK, parse reports the error to analytics, may
 * show a dialog that closes the calling activity, and returns an empty list. merge combines
 * several parsed lists and gives an empty list when there is nothing to merge.
 */
package ch.tpg.android.itineraire.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.TpgApplication;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.itineraire.data.Voyage;
import ch.tpg.android.itineraire.data.google.VoyageGoogle;
import ch.tpg.android.itineraire.options.ItineraireOptionsManager;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;
import ch.tpg.android.webservice.loaders.AbstractWebServiceLoader;
import ch.tpg.android.webservice.loaders.DatedArrayList;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsLoader extends AbstractWebServiceLoader<Voyage> {

    // Google API Errors
    public static final int WARNING_CODE_USER_PARAMETER_IGNORED = 24;

    /**
     * These codes are compared against the reply's "errorCode" field in parse, where each one
     * picks the dialog message and title.
     */
    public static final int ERROR_CODE_NO_RESULT_FROM_GOOGLE        = 1;
    public static final int ERROR_CODE_NO_RESULT_AFTER_FITLERS      = 2;
    public static final int ERROR_CODE_NO_RESULT_FROM_TALNOLOR         = 3;

    public static final int ERROR_CODE_MISSING_PARAMETER            = 21;
    public static final int ERROR_CODE_TOO_MANY_PARAMETERS          = 22;
    public static final int ERROR_CODE_INVALID_PARAMETER_FORMAT     = 23;

    public static final int ERROR_CODE_OUTSIDE_GEOZONE              = 25;
    public static final int ERROR_CODE_TIME_IN_THE_PAST             = 26;

    public static final int ERROR_CODE_GOOGLE_API_ERROR             = 31;
    public static final int ERROR_CODE_TALNOLOR_API_ERROR              = 32;

    public static final int ERROR_CODE_UNKNOWN                      = 11;

    // Google Status values
 	private static final String STATUS_OK                           = "OK";
	private static final String STATUS_NOT_FOUND                    = "NOT_FOUND";
 	private static final String STATUS_ZERO_RESULTS                 = "ZERO_RESULTS";
 	private static final String STATUS_MAX_WAYPOINTS_EXCEEDED       = "MAX_WAYPOINTS_EXCEEDED";
 	private static final String STATUS_INVALID_REQUEST              = "INVALID_REQUEST";
 	private static final String STATUS_OVER_QUERY_LIMIT             = "OVER_QUERY_LIMIT";
 	private static final String STATUS_REQUEST_DENIED               = "REQUEST_DENIED";
 	private static final String STATUS_UNKNOWN_ERROR                = "UNKNOWN_ERROR";
 	
 	/**
 	 * Shared with the caller and changed by getUrl and parse, so the caller sees the resolved and
 	 * server-returned coordinates on this object.
 	 */
 	private ItineraireSearchData searchData;
 	/**
 	 * Relative endpoint; getUrl appends the query string to it.
 	 */
 	private static String URL = "GetDirections";

	public DirectionsLoader(Context context, ItineraireSearchData searchData) {
		super(context, TpgApplication.IVTR_ITINERAIRE);
		this.searchData = searchData;
	}

	/**
	 * Converting the response of the Webservice into an
	 * {@link DatedArrayList}<{@link Voyage}>
	 * 
	 * @param webService
	 * @param result
	 * @return ArrayList<Voyage>
	 */
	@Override
	public DatedArrayList<Voyage> parse(WebService webService, JSONObject result) {
		Logger.debug("DataExtractor_VoyageGoogle..");
		if (result == null) {
			Logger.warn("DataExtractor_VoyageGoogle: response NULL!");
			return null;
		}
		DatedArrayList<Voyage> list = new DatedArrayList<Voyage>();
		// A missing status gives null, which fails the OK check and takes the error path. A
		// missing errorCode gives -1, which falls to the default case and shows no dialog.
		String status = result.optString("status", null);
		int errorCode = result.optInt("errorCode", -1);

		if (!STATUS_OK.equals(status)) {
			Logger.warn("DataExtractor_VoyageGoogle - KO: " + errorCode + " : " + status);
			AnalyticsManager.reportEvent(getContext(), "RI_Error_API", new String[]{"" + errorCode, status});
			// A dialog can only be shown when the loader's context is an Activity; otherwise
			// errors are only logged and reported.
			final Activity activity = (getContext() instanceof Activity) ? (Activity) getContext() : null;
			int titleResource = R.string.DIRECTIONS_ERROR_INFO_TITLE;
			int messageResource = -1;
			
			// no dialog is shown for ignored parameters and unknown codes
			switch (errorCode) {
				case ERROR_CODE_NO_RESULT_FROM_GOOGLE: {
					messageResource = R.string.DIRECTIONS_ERROR_CODE_NO_RESULT_FROM_GOOGLE;
					break;
				}
				case ERROR_CODE_NO_RESULT_AFTER_FITLERS:
				// Both "no result after filtering" and "no result from TALNOLOR" show the same
				// message.
				case ERROR_CODE_NO_RESULT_FROM_TALNOLOR: {
					messageResource = R.string.DIRECTIONS_ERROR_CODE_NO_RESULT_AFTER_FITLERS;
					break;
				}
				case ERROR_CODE_MISSING_PARAMETER: {
					messageResource = R.string.DIRECTIONS_ERROR_CODE_MISSING_PARAMETER;
					titleResource = R.string.error_title;
					break;
				}
				case ERROR_CODE_TOO_MANY_PARAMETERS: {
					messageResource = R.string.DIRECTIONS_ERROR_CODE_TOO_MANY_PARAMETERS;
					titleResource = R.string.error_title;
					break;
				}
				case ERROR_CODE_INVALID_PARAMETER_FORMAT: {
					messageResource = R.string.DIRECTIONS_ERROR_CODE_INVALID_PARAMETER_FORMAT;
					titleResource = R.string.error_title;
					break;
				}
				case ERROR_CODE_OUTSIDE_GEOZONE: {
					messageResource = R.string.DIRECTIONS_ERROR_CODE_OUTSIDE_GEOZONE;
					break;
				}
				case ERROR_CODE_TIME_IN_THE_PAST: {
					messageResource = R.string.DIRECTIONS_ERROR_CODE_TIME_IN_THE_PAST;
					break;
				}
				case ERROR_CODE_GOOGLE_API_ERROR: {
					messageResource = R.string.DIRECTIONS_ERROR_CODE_GOOGLE_API_ERROR;
					titleResource = R.string.error_title;
					break;
				}
				case WARNING_CODE_USER_PARAMETER_IGNORED: {
					titleResource = -1;
					break;
				}
				case ERROR_CODE_TALNOLOR_API_ERROR: {
					messageResource = R.string.ERROR_CODE_TALNOLOR_API_ERROR;
					titleResource = R.string.error_title;
					break;
				}
				default: {
					titleResource = -1;
				}
			}
			
			// Only cases that set a message resource show a dialog, so titleResource -1 is never
			// passed to the builder.
			if (messageResource >= 0) {
				if (activity != null) {
					// The check is repeated inside the Runnable because the activity may start
					// finishing before the UI thread runs it.
					if (!activity.isFinishing()) {
						final int finalTitleResource = titleResource;
						final int finalMessageResource = messageResource;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TpgDialogBuilder alert = new TpgDialogBuilder(getContext());
								alert.setIcon(android.R.drawable.ic_dialog_info);
								alert.setTitle(finalTitleResource);
								alert.setMessage(finalMessageResource);
								// The back button only cancels the dialog, and the cancel listener
								// below then finishes the activity. Dismissing the dialog in
								// either way therefore leaves the screen.
								alert.setNegativeButton(R.string.KEY_BACK, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										dialog.cancel();
									}
								});
								alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										activity.finish();
									}
								});
								if (!activity.isFinishing()) {
									alert.show();
								}
							}
						});
					}
				}
			}
			// A new empty list is returned rather than the local one, so the caller gets no
			// voyages and no received time for a failed request.
			return new DatedArrayList<Voyage>();
		} else {
			// getting from and to
			JSONObject jsonPoint = result.optJSONObject("arretDep");
			if (jsonPoint == null) {
				jsonPoint = result.optJSONObject("addressDep");
			}
			Logger.debug("POINT FROM JSON: " + jsonPoint);
			LatLng point = ItineraireTools.getLatLngFromJSON(jsonPoint);
			searchData.getDeparture().setLatLng(point);

			jsonPoint = result.optJSONObject("arretArr");
			if (jsonPoint == null) {
				jsonPoint = result.optJSONObject("addressArr");
			}
			point = ItineraireTools.getLatLngFromJSON(jsonPoint);
			searchData.getArrival().setLatLng(point);
		}

		// Parsing the voyages.
		try {
			// The received time is set before the routes are read. A JSONException from any later
			// step leaves the voyages added so far in the returned list.
			list.setTimeReceived(JSONHelper.getStringFromJSON(result, "timestamp"));

			// org.json's opt methods return null when the value has the other type, so "routes"
			// may be a single object or an array. Neither form gives an empty list.
			JSONObject jsonData = result.optJSONObject("routes");
			JSONArray array = result.optJSONArray("routes");
			if (jsonData != null) {
				VoyageGoogle voyage = new VoyageGoogle(jsonData);
				list.add(voyage);
			} else {
				int len = array == null ? 0 : array.length();
				for (int i = 0; i < len; i++) {
					JSONObject directionsData = (JSONObject) array.get(i);
					VoyageGoogle voyage = new VoyageGoogle(directionsData);
					list.add(voyage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Merge the response Data in only one list.
	 * 
	 * @param dataList
	 *            is a list which contains one or more list with results.
	 * @return list with all results of all responses.
	 */
	@Override
	public DatedArrayList<Voyage> merge(ArrayList<DatedArrayList<Voyage>> dataList) {
		// Null or empty input gives a new empty list instead of passing it to the superclass.
		if ((dataList != null) && (!dataList.isEmpty())) {
			return super.merge(dataList);
		} else {
			return new DatedArrayList<Voyage>();
		}
	}

	/**
	 * Builds the full URL for the request to the Webservice
	 */
	@Override
	public String getUrl() {
		String urlParam = "";

		String origin = "?origin=";
		// Coordinates take priority. A location that has only a stop id is first given that stop's
		// location, which also stores it in searchData for reportEvent and later readers.
		if (searchData.getDeparture().hasCoordinates()) {
			origin += searchData.getDeparture().getCoordinateText();
		} else if (searchData.getDeparture().getStopId() != null) {
			searchData.getDeparture().setLatLng(ContentManager.getLocationForCommersialStopId(searchData.getDeparture().getStopId()));
			origin += searchData.getDeparture().getCoordinateText();
		}
		// The stop id is sent whenever there is one, even when coordinates were already present.
		if (searchData.getDeparture().getStopId() != null) {
			origin += "&stopOrigin=" + searchData.getDeparture().getStopId();
		}

		// Built the same way as the origin, with the arrival location and the stopDestination
		// parameter.
		String destination = "&destination=";
		if (searchData.getArrival().hasCoordinates()) {
			destination += searchData.getArrival().getCoordinateText();
		} else if (searchData.getArrival().getStopId() != null) {
			searchData.getArrival().setLatLng(ContentManager.getLocationForCommersialStopId(searchData.getArrival().getStopId()));
			destination += searchData.getArrival().getCoordinateText();
		}
		if (searchData.getArrival().getStopId() != null) {
			destination += "&stopDestination=" + searchData.getArrival().getStopId();
		}
		
		String via = "";
		if (searchData.hasValidVia()) {
			via = "&via=" + searchData.getVia().getCoordinateText();
		}

		String modes = "";
		// An empty mode string from the options adds no modes parameter, so the request uses no
		// mode filter.
		if (!"".equals(ItineraireOptionsManager.getOptionsModeStringRequest(getContext()))) {
			modes = "&modes=";
			modes += ItineraireOptionsManager.getOptionsModeStringRequest(getContext());
		}
		String datetime = "";
		// A time is sent only for a search that is not "now" and that has a non-empty timestamp.
		// isDepartureTime chooses whether it names the departure or the arrival time.
		if (!searchData.isNow()) {
			String timeStamp = searchData.getTimeStampSeconds();
			if ((timeStamp != null) && (timeStamp.length() > 0)) {
				String isDepTimeString = searchData.isDepartureTime() ? "&departureTime=" : "&arrivalTime=";
				datetime = isDepTimeString + timeStamp;
			}
		}
		// The default locale's language code, for example "fr", is sent on every request.
		String language = "&language=" + Locale.getDefault().getLanguage();

		// Construct the url.
		urlParam = origin + destination + via + datetime + modes + language;
		
		// Runs after the origin and destination blocks, so coordinates resolved from stop ids are
		// already set when reportEvent reads them.
		reportEvent(via, datetime, modes, language);

		// Parameters always follow this order: origin, stopOrigin, destination, stopDestination,
		// via, time, modes, language.
		return URL + urlParam;
	}
	
	private void reportEvent(String via, String datetime, String modes, String language) {
		// The analytics string uses coordinates cut to two decimals and leaves out the stop ids,
		// unlike the real request.
		String orig = roundOffCoordinates(searchData.getDeparture().getLatitude()) + "," + roundOffCoordinates(searchData.getDeparture().getLongitude());
		String dest = roundOffCoordinates(searchData.getArrival().getLatitude()) + "," + roundOffCoordinates(searchData.getArrival().getLongitude());
		
		String RI = "origin=" + orig + "&destination=" + dest + via + datetime + modes + language;
		AnalyticsManager.reportEvent(getContext(), "RI_Recherche", new String[]{RI});
	}
	
	/**
	 * Truncate the coordinate to 2 decimals max.
	 * Returns an empty string if the coordinate has no decimal point.
	 */
	private static String roundOffCoordinates(String coord) {
		if ((coord == null) || (coord.indexOf('.') == -1)) {
			return "";
		} else {
			// The cut keeps the point and two digits after it. For "46.20456" the point is at
			// index 2, so endIndex is 5 and the result is "46.20". "46.2" is shorter than 5
			// characters and is returned unchanged.
			int endIndex = coord.indexOf('.') + 3;
			if (coord.length() > endIndex) {
				return coord.substring(0, endIndex);
			} else {
				return coord;
			}
		}
	}

}
