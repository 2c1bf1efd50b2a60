/*
 * Turns a mixed list of stops, saved favorite and history entries, geocoded addresses and text
 * messages into rows for picking a route location. update can put a current-location entry first
 * and, when categories are on, inserts a header message before each run of items of one type; the
 * base SearchableAdapter then receives that list. Each item maps to one of four view types, and
 * getViewData builds a header cell, a stop cell with its lines, or a one- or two-line location
 * cell. The same type rules drive search text, header validity and the forwarding of saved-item
 * changes.
 */
package ch.tpg.android.itineraire.selectLocation;

import android.app.Activity;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.itineraire.ItineraireSavedItemChangeDelegate;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.lines.LinesView;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.SearchableAdapter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;
import ch.tpg.android.utils.geocoding.AddressWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter that display {@link ch.tpg.android.itineraire.data.ItineraireSavedItem} and {@link Stop} in a list.
 * It can display categories within the results.
 */
public class ItineraireLocationAdapter extends SearchableAdapter<DataOrMessage> implements ItineraireSavedItemChangeDelegate, SectionIndexer {

	/**
	 * Message text that marks the current-location entry. update adds it, and getItemType,
	 * getViewData and getSearchValue recognise it by this value.
	 */
	public static final String CURRENT_LOCATION_ID = "CL";
	private boolean showCurrentLocation = false;
	private boolean showCategories = false;
	/**
	 * Rebuilt on each update. It holds the exact list passed to the base adapter, headers
	 * included.
	 */
	private ArrayList<DataOrMessage> itemsWithCategories;

	/**
	 * Row layouts, numbered 0 to 3 to match the count returned by getViewTypeCountExtra.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_LOCATION = 1;
	private static final int VIEW_TYPE_LOCATION_STOP = 2;
	private static final int VIEW_TYPE_LOCATION_ADDRESS_GEOCODER = 3;


	/**
	 * Item categories from getItemType. In update, a change of category between consecutive items
	 * starts a new header.
	 */
	private static final int TYPE_ID_CURRENT_LOCATION = 0;
	private static final int TYPE_ID_STOP = 1;
	private static final int TYPE_ID_FAVORITE = 2;
	private static final int TYPE_ID_HISTORY = 3;
	private static final int TYPE_ID_RECENT = 4;
	private static final int TYPE_ID_ADDRESS = 5;
	private static final int TYPE_ID_HEADER = 6;

	public ItineraireLocationAdapter(final Activity activity, final ListView listView, final ArrayList<DataOrMessage> locations, final boolean showCurrentLocation, final boolean showCategories) {
		super(activity);
		this.showCurrentLocation = showCurrentLocation;
		this.showCategories = showCategories;
		this.update(locations);
	}

	@Override
	public void update(final List<DataOrMessage> locations) {
		this.itemsWithCategories = new ArrayList<>();
		if (this.showCurrentLocation) {
			// Added before the grouping loop, so it stays first and never gets a header.
			this.itemsWithCategories.add(DataOrMessage.createInfo(CURRENT_LOCATION_ID));
		}
		if (locations != null) {
			if (this.showCategories) {
				// Starts as null so the first item always differs and opens the first group.
				Integer currentType = null;
				for (final DataOrMessage location : locations) {
					final Integer type = this.getItemType(location);
					// Headers follow runs of items, not sorted groups. Stops A and B followed by
					// favorite F give the stops header, A, B, then the favorites header and F; a
					// stop that came after F would open a second stops header.
					if (!type.equals(currentType)) {
						currentType = type;

						//noinspection ConstantConditions
						final String categoryName = this.getCategoryName(type);
						// Current-location, recent and plain message types have no category name,
						// so no header is added for them.
						if (categoryName != null) {
							this.itemsWithCategories.add(DataOrMessage.createInfo(categoryName));
						}
					}

					this.itemsWithCategories.add(location);
				}
			} else {
				this.itemsWithCategories.addAll(locations);
			}
		}

		super.update(this.itemsWithCategories);
	}

	@Override
	public int getItemViewTypeExtra(final DataOrMessage data) {
		// Checked first: messages other than the current-location marker become header rows, while
		// the marker itself falls through to VIEW_TYPE_LOCATION.
		if (this.getItemType(data) == TYPE_ID_HEADER) {
			return VIEW_TYPE_HEADER;
		} else if (data instanceof Stop || data instanceof ItineraireSavedItem && !((ItineraireSavedItem) data).isFavorite() && ((ItineraireSavedItem) data).getLocation().getStop() != null) {
			return VIEW_TYPE_LOCATION_STOP;
		} else if (data instanceof AddressWrapper) {
			return VIEW_TYPE_LOCATION_ADDRESS_GEOCODER;
		} else {
			return VIEW_TYPE_LOCATION;
		}
	}


	@Override
	public int getViewTypeCountExtra() {
		return 4;
	}

	public int getItemType(final DataOrMessage data) {
		// The marker test comes first. Any item that is none of the known classes, other messages
		// included, counts as a header.
		if (data.isMessage() && CURRENT_LOCATION_ID.equals(data.getMessage())) {
			return TYPE_ID_CURRENT_LOCATION;
		} else if (data instanceof Stop) {
			return TYPE_ID_STOP;
		} else if (data instanceof ItineraireSavedItem) {
			if (((ItineraireSavedItem) data).isFavorite()) {
				return TYPE_ID_FAVORITE;
			} else {
				return TYPE_ID_HISTORY;
			}
		} else if (data instanceof AddressWrapper) {
			return TYPE_ID_ADDRESS;
		} else {
			return TYPE_ID_HEADER;
		}
	}


	public String getCategoryName(final int type) {
		Integer stringId = null;
		switch (type) {
			case TYPE_ID_FAVORITE:
				stringId = R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_FAVORITES;
				break;
			case TYPE_ID_ADDRESS:
				stringId = R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_ADDRESSES;
				break;
			case TYPE_ID_RECENT:
				break;
			case TYPE_ID_HISTORY:
				stringId = R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_HISTORY;
				break;
			case TYPE_ID_STOP:
				stringId = R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_STOPS;
				break;
		}

		return stringId != null ? getContext().getResources().getString(stringId) : null;
	}

	@Override
	public void onSavedItemChanged(final ItineraireSavedItem savedItem) {
		// Redraws the rows first, then passes the change on to the hosting activity only if it
		// implements the same delegate.
		this.notifyDataSetChanged();

		if (this.getActivity() instanceof ItineraireSavedItemChangeDelegate) {
			((ItineraireSavedItemChangeDelegate) this.getActivity()).onSavedItemChanged(savedItem);
		}
	}

	@Override
	public View getViewData(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		final DataOrMessage location = this.getItem(position);
		// The type chosen here decides which layout a recycled convertView holds, so the lookups
		// in each branch match the inflated layout.
		final int type = getItemViewType(location);

		if (type == VIEW_TYPE_HEADER) {
			if (view == null) {
				view = this.getLayoutInflater().inflate(R.layout.itineraire_location_header_cell, null);
			}
			final TextView headerText = (TextView) view.findViewById(R.id.itineraire_location_header_cell_name);
			headerText.setText(location.getMessage());
		} else if (type == VIEW_TYPE_LOCATION_STOP) {
			if (view == null) {
				view = this.getLayoutInflater().inflate(R.layout.stopslist_cell, null);
			}

			Stop stop = null;
			final TextView stopNameTextView = (TextView) view.findViewById(R.id.stoplist_cell_stopname);

			if (location instanceof Stop) {
				stop = (Stop) location;
				stopNameTextView.setText(stop.getStopName());
			} else {
				final ItineraireSavedItem savedItem = (ItineraireSavedItem) location;
				stop = savedItem.getLocation().getStop();
				if (stop != null) {
					// Fills a missing stop name from the saved item's name on the Stop object
					// itself, so the name stays set for later calls.
					if (stop.getStopName() == null) {
						stop.setStopName(savedItem.getName());
					}
					stopNameTextView.setText(stop.getStopName());
				} else {
					stopNameTextView.setText(savedItem.getName());
				}
			}

			final TextView distanceView = (TextView) view.findViewById(R.id.stoplist_cell_distance);
			distanceView.setVisibility(View.GONE);

			final LineTransporter[] lines = stop != null ? stop.getLines() : null;
			final LinesView linesView = (LinesView) view.findViewById(R.id.stoplist_cell_lignes);
			linesView.update(lines);

			view.setContentDescription(TalkBackHelper.getStopToText(this.getActivity(), stop, false));
		} else if (type == VIEW_TYPE_LOCATION || type == VIEW_TYPE_LOCATION_ADDRESS_GEOCODER) {
			if (view == null) {
				view = this.getLayoutInflater().inflate(R.layout.itineraire_location_cell, null);
			}

			final ImageView icon = (ImageView) view.findViewById(R.id.itineraire_location_cell_icon);

			final LinearLayout twoLineLayout = (LinearLayout) view.findViewById(R.id.itineraire_location_cell_container_two_lines);
			final TextView twoLinesTitle = (TextView) view.findViewById(R.id.itineraire_location_cell_two_lines_text_name);
			final TextView twoLinesSubtitle = (TextView) view.findViewById(R.id.itineraire_location_cell_two_lines_address);

			final TextView singleLineTitle = (TextView) view.findViewById(R.id.itineraire_location_cell_name);

			// Black by default. Only the current-location entry switches to dark grey and shows
			// the icon.
			int color = this.getContext().getResources().getColor(android.R.color.black);
			String title = null;
			String subtitle = null;

			// Only the current location entry shows the icon
			boolean showIcon = false;
			if (CURRENT_LOCATION_ID.equals(location.getMessage())) {
				title = this.getActivity().getResources().getString(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION);
				color = this.getContext().getResources().getColor(R.color.itineraire_dark_grey);
				showIcon = true;
			} else if (location instanceof Stop) {
				title = ((Stop) location).getStopName();
			} else if (location instanceof ItineraireSavedItem) {
				final ItineraireSavedItem savedItem = (ItineraireSavedItem) location;
				title = savedItem.getName();
				subtitle = savedItem.getLocation().getDisplayText(this.getContext());
			} else if (location instanceof AddressWrapper) {
				final Address address = ((AddressWrapper) location).getAddress();
				final String addressLine = address.getAddressLine(0);
				// When the first address line is used as title, it is skipped in the description
				int firstDescriptionLine = 0;
				if (addressLine != null && address.getFeatureName() != null && addressLine.contains(address.getFeatureName())) {
					title = address.getAddressLine(0);
					firstDescriptionLine = 1;
				} else {
					title = address.getFeatureName();
				}
				final StringBuilder descriptionBuilder = new StringBuilder();
				// getMaxAddressLineIndex is -1 for an address with no lines, so the loop then adds
				// nothing and the subtitle stays empty.
				for (int i = firstDescriptionLine; i <= address.getMaxAddressLineIndex(); i++) {
					if (descriptionBuilder.length() > 0) {
						descriptionBuilder.append(", ");
					}
					descriptionBuilder.append(address.getAddressLine(i));
				}

				subtitle = descriptionBuilder.toString();
			} else {
				title = location.getMessage();
			}


			if (showIcon == false) {
				icon.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.VISIBLE);
			}

			// Uses two lines only when both texts are non-empty and differ; equal texts fall to
			// the single-line layout.
			if (title != null && title.length() > 0 && subtitle != null && subtitle.length() > 0 && !title.equals(subtitle)) {
				twoLineLayout.setVisibility(View.VISIBLE);
				singleLineTitle.setVisibility(View.GONE);

				twoLinesTitle.setTextColor(color);
				twoLinesSubtitle.setTextColor(color);

				twoLinesTitle.setText(title);
				twoLinesSubtitle.setText(subtitle);
			} else {
				twoLineLayout.setVisibility(View.GONE);
				singleLineTitle.setVisibility(View.VISIBLE);
				singleLineTitle.setTextColor(color);

				// An empty title falls back to the subtitle, and the text is set only if one of
				// them is non-empty.
				if (title == null || title.length() <= 0) {
					title = subtitle;
				}

				if (title != null && title.length() > 0) {
					singleLineTitle.setText(title);
				}
			}
		}

		return view;
	}

	public ItineraireLocation getItemAsLocation(final int position) {
		final DataOrMessage item = this.getItem(position);

		// Logs the position and returns null instead of building a location, so callers must
		// handle null.
		if (item == null) {
			Logger.warn("No item for clicked index: " + position);
			return null;
		}

		return ItineraireLocation.createFrom(item);
	}


	@Override
	public String getEmptyListMessage() {
		return this.getContext().getResources().getString(R.string.favorites_empty_info);
	}

	@Override
	public HashSet<Integer> getAlwaysDisplayedViewTypes() {
		final HashSet<Integer> set = super.getAlwaysDisplayedViewTypes();
		// Adds geocoder address rows to the set of always-displayed view types that the base
		// adapter returns.
		set.add(VIEW_TYPE_LOCATION_ADDRESS_GEOCODER);
		return set;
	}


	@Override
	public String getSearchValue(final DataOrMessage data) {
		// The current-location entry has an empty search value, stops use their name and saved
		// items their search string. Items of any other class fall back to toString.
		if (CURRENT_LOCATION_ID.equals(data.getMessage())) {
			return "";
		} else if (data instanceof Stop) {
			return ((Stop) data).getStopName();
		} else if (data instanceof ItineraireSavedItem) {
			return ((ItineraireSavedItem) data).getSearchString();
		}

		return data.toString();
	}

	@Override
	public boolean isValid(final DataOrMessage item) {
		// Header rows for addresses and stops are accepted outright, matched by their localized
		// titles. Every other item, other headers included, goes to the base check.
		if (this.getItemViewType(item) == VIEW_TYPE_HEADER) {
			final String category = item.getMessage();
			if (category.equals(this.getCategoryName(TYPE_ID_ADDRESS))
					|| category.equals(this.getCategoryName(TYPE_ID_STOP))) {
				return true;
			}
		}

		return super.isValid(item);
	}

	@Override
	public int getPositionForSection(int i) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int i) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
