package widgethelpers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonBuilder;

/** The settings of one JSON codec, the library's defaults; site numbers the place that asks for it. */
public final class JsonConfigurator implements Function1<JsonBuilder, Unit> {
    public final int site;

    public JsonConfigurator(int site) {
        this.site = site;
    }

    @Override
    public Unit invoke(JsonBuilder builder) {
        // This changes nothing, so the built Json behaves like Json.Default.
        return Unit.INSTANCE;
    }
}
