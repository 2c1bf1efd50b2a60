/*
 * Shows Android Address results as map markers with the green pin drawable; each marker's position
 * comes from the address latitude and longitude, its title from the feature name, and its snippet
 * from AddressUtils.
 */
package ch.tpg.android.templateactivities.maps;

import android.app.Activity;
import android.location.Address;

import ch.tpg.android.R;
import ch.tpg.android.utils.geocoding.AddressUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Overlay used to display addresses as green pin markers.
 */
public class AddressesOverlay extends MapsMarkersOverlay<Address> {

	public AddressesOverlay(Activity ctx) {
		super(ctx, R.drawable.map_pin_green);
	}

	@Override
	public LatLng getPosition(Address anAddress) {
		return new LatLng(anAddress.getLatitude(), anAddress.getLongitude());
	}

	@Override
	public String getSnippet(Address anAddress) {
		// The newline argument is passed so the snippet text can span several lines rather than
		// one.
		return AddressUtils.getStringFromAddress(anAddress, "\n");
	}

	@Override
	public String getTitle(Address anAddress) {
		return anAddress.getFeatureName();
	}
	
}
