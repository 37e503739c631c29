package cx.makaveli.talkingcurrencyconverter;

/**
 * One row of a screen's button list: an icon resource and a label.
 */
public class ButtonItem {

    private int icon;
    private String label;

    /**
     * A drawable resource id, as ButtonAdapter passes it to setImageResource.
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
