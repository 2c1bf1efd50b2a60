package ch.tpg.android.others.privacy;

/**
 * One consent choice of {@link PrivacyActivity}: its label and whether it is ticked.
 */
public class PrivacyOption {

    private final String title;
    private boolean selected;

    public PrivacyOption(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
