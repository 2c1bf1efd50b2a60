/*
 * Turns the line-color response into LineColor entries and publishes them to ContentManager, which
 * getCachedData then reads back. parse walks couleurs.couleur, fills defaults for missing fields,
 * and records which WebService answered for each transporter.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.ContentManager;
import ch.tpg.android.TpgApplication;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader used to download line colors
 */
public class LineColorsLoader extends AbstractWebServiceLoader<LineColor> {

	private static String URL = "GetCouleursLignes.json?transporteur=all";
	
	@Override
	public DatedArrayList<LineColor> getCachedData() {
		return ContentManager.getLineColors();
	}

	@Override
	public DatedArrayList<LineColor> parse(WebService service, JSONObject o) {
		DatedArrayList<LineColor> retVal = null;
		
		if (o == null) {
			Logger.warn("LineColorsLoader: response null!");
		} else {
			retVal = new DatedArrayList<LineColor>();
			try {
				// A missing couleurs object or couleur array throws here, leaving retVal empty;
				// that empty list is still stored and returned below.
				JSONArray array = o.getJSONObject("couleurs").getJSONArray("couleur");
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject datao = (JSONObject) array.get(i);
					String ligne = datao.optString("ligne");
					String ligneTech = datao.optString("ligneTech");
					String transporteur = datao.optString("transporteur", "tpg");
					// Called for every entry, so a transporter that appears in several entries is
					// registered again with the same service each time.
					TpgApplication.putServiceForTransporter(transporteur, service);
					// Background falls back first to the hexa field, then to black: an entry with
					// only hexa "ff0000" gets "ff0000", and one with neither gets "000000".
					String backgroundColor = datao.optString("backgroundColor", datao.optString("hexa", "000000"));
					String textColor = datao.optString("textColor", "ffffff");
					String shape = datao.optString("shape", "tpg");
					retVal.add(new LineColor(ligne, ligneTech, transporteur, backgroundColor, textColor, shape));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.warn("DataExtractor_LineColors: failed to extract line colors!");
			}

			// Runs even after a JSONException, so a list cut short by a bad entry still replaces
			// the cached colors.
			ContentManager.setLineColors(retVal);
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see ch.tpg.android.webservice.loaders.AbstractWebServiceLoader#getUrl()
	 */
	@Override
	public String getUrl() {
		return URL;
	}

	public LineColorsLoader(Context context) {
		super(context, TpgApplication.IVTR);
	}
}
