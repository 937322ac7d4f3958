package widgethelpers;

/** The settings of one JSON codec; site numbers the place that asks for it. */
public final class JsonConfigurator {
    public final int site;

    public JsonConfigurator(int site) {
        this.site = site;
    }
}
