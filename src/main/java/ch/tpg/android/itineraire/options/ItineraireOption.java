package ch.tpg.android.itineraire.options;

/**
 * One transport mode of the journey planner options. The option id is the preference key under
 * which {@link ItineraireOptionsManager} saves whether it is selected.
 */
public class ItineraireOption {

    private final String optionId;
    private boolean selected;
    private final String title;
    private final String contentDescription;

    public ItineraireOption(String optionId, boolean selected, String title, String contentDescription) {
        this.optionId = optionId;
        this.selected = selected;
        this.title = title;
        this.contentDescription = contentDescription;
    }

    public String getOptionId() {
        return optionId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getContentDescription() {
        return contentDescription;
    }
}
