/*
 * Holds one challenge with its ticks and completed count, tells how a given day was ticked, and
 * converts the whole to and from the JSON the widgets store. Serialization goes through kotlinx
 * JsonObject values. serialize builds nested JsonObject and JsonArray values and hands them to
 * JsonObject's own serializer. deserialize decodes a whole JsonObject first and then reads the
 * fields by key. JsonObject's serializer needs a JSON encoder or decoder, so this serializer is
 * meant for the Json format, which TickChallengeTask uses on its own and inside a list serializer.
 */
package models;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/** A challenge with its ticks and the number of days it has been completed. */
public final class ChallengeTicks {
    /**
     * A Kotlin-style companion instance, so callers reach the serializer as
     * ChallengeTicks.Companion.serializer().
     */
    public static final Companion Companion = new Companion();

    public Challenge challenge;
    /**
     * Starts empty, so a JSON object without a ticks key leaves no ticks and tickLevel gives 0 for
     * every day.
     */
    public List<Tick> ticks = new ArrayList<>();
    public int completedCount;

    /** 1 when the local day of date has a "completed" tick, -1 when its tick has another status, 0 without a tick. */
    public int tickLevel(Date date) {
        // Returns at the first tick on the same local day, so when one day has several ticks only
        // the first in list order counts. For example, with a completed tick earlier in the list
        // and another status later on the same day, the result is 1.
        for (Tick tick : ticks) {
            if (Tick.isSameDay(tick.getDate(), date)) {
                return "completed".equals(tick.status) ? 1 : -1;
            }
        }
        return 0;
    }

    public static final class Companion {
        /** Reads and writes the app's JSON form through a JSON object; keys the widgets don't use are skipped. */
        private static final KSerializer<ChallengeTicks> SERIALIZER = new KSerializer<ChallengeTicks>() {
            @Override
            public SerialDescriptor getDescriptor() {
                // Reuses JsonObject's descriptor because the value is written as a plain JSON
                // object.
                return JsonObject.Companion.serializer().getDescriptor();
            }

            @Override
            public void serialize(Encoder encoder, ChallengeTicks value) {
                Challenge c = value.challenge;
                Map<String, JsonElement> challenge = new LinkedHashMap<>();
                // JsonPrimitive's nullable String overload turns a null id, name, theme colour or
                // inputMode into JSON null.
                challenge.put("id", JsonElementKt.JsonPrimitive(c.id));
                challenge.put("name", JsonElementKt.JsonPrimitive(c.name));
                challenge.put("themeColor", JsonElementKt.JsonPrimitive(c.themeColor));
                challenge.put("inputMode", JsonElementKt.JsonPrimitive(c.inputMode));
                challenge.put("weeklyTarget", JsonElementKt.JsonPrimitive(c.weeklyTarget));
                // weeklyTarget is an int and logoIndex a long, and both become JSON numbers.
                challenge.put("logoIndex", JsonElementKt.JsonPrimitive(c.logoIndex));
                List<JsonElement> ticks = new ArrayList<>();
                for (Tick tick : value.ticks) {
                    Map<String, JsonElement> entry = new LinkedHashMap<>();
                    entry.put("date", JsonElementKt.JsonPrimitive(tick.date));
                    entry.put("status", JsonElementKt.JsonPrimitive(tick.status));
                    ticks.add(new JsonObject(entry));
                }
                Map<String, JsonElement> object = new LinkedHashMap<>();
                object.put("challenge", new JsonObject(challenge));
                object.put("ticks", new JsonArray(ticks));
                object.put("completedCount", JsonElementKt.JsonPrimitive(value.completedCount));
                // Emitting a single JsonObject leaves the formatting to the JSON encoder, and the
                // keys come out in LinkedHashMap order.
                encoder.encodeSerializableValue(JsonObject.Companion.serializer(), new JsonObject(object));
            }

            @Override
            public ChallengeTicks deserialize(Decoder decoder) {
                // Decoding the whole object first lets the fields be read by key in any order, and
                // keys that are not read are ignored.
                JsonObject object = decoder.decodeSerializableValue(JsonObject.Companion.serializer());
                // A missing challenge key fails here, and so does a missing id, name or themeColor
                // below, since get returns null for them. Only inputMode, ticks and the numbers
                // may be absent.
                JsonObject c = JsonElementKt.getJsonObject(object.get("challenge"));
                ChallengeTicks value = new ChallengeTicks();
                value.challenge = new Challenge();
                value.challenge.id = JsonElementKt.getJsonPrimitive(c.get("id")).getContent();
                value.challenge.name = JsonElementKt.getJsonPrimitive(c.get("name")).getContent();
                // getContent returns the text without quotes, and a JSON null here would come back
                // as the text "null".
                value.challenge.themeColor = JsonElementKt.getJsonPrimitive(c.get("themeColor")).getContent();
                JsonElement inputMode = c.get("inputMode");
                // An absent key and a JSON null both give null, because getContentOrNull maps
                // JsonNull to null.
                value.challenge.inputMode = inputMode == null ? null : JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(inputMode));
                // The cast to int keeps only the low 32 bits of a value outside the int range.
                value.challenge.weeklyTarget = (int) number(c, "weeklyTarget");
                value.challenge.logoIndex = number(c, "logoIndex");
                JsonElement ticks = object.get("ticks");
                if (ticks != null) {
                    for (JsonElement tick : JsonElementKt.getJsonArray(ticks)) {
                        JsonObject entry = JsonElementKt.getJsonObject(tick);
                        // Every tick needs both a date and a status, and the date must parse as a
                        // whole number of milliseconds.
                        value.ticks.add(new Tick(JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(entry.get("date"))),
                                JsonElementKt.getJsonPrimitive(entry.get("status")).getContent()));
                    }
                }
                value.completedCount = (int) number(object, "completedCount");
                return value;
            }
        };

        /** The number under key, or 0 when the key is absent. */
        private static long number(JsonObject object, String key) {
            JsonElement element = object.get(key);
            // A key that is present but not numeric makes getLong throw rather than give 0.
            return element == null ? 0 : JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(element));
        }

        /**
         * Every call returns the same serializer instance.
         */
        public KSerializer<ChallengeTicks> serializer() {
            return SERIALIZER;
        }
    }
}
