package models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import serialization.Serializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A challenge with its ticks and the number of days it has been completed. */
public final class ChallengeTicks {
    public static final Companion Companion = new Companion();

    public Challenge challenge;
    public List<Tick> ticks = new ArrayList<>();
    public int completedCount;

    /** 1 when the local day of date has a "completed" tick, -1 when its tick has another status, 0 without a tick. */
    public int tickLevel(Date date) {
        for (Tick tick : ticks) {
            if (Tick.isSameDay(tick.getDate(), date)) {
                return "completed".equals(tick.status) ? 1 : -1;
            }
        }
        return 0;
    }

    public static final class Companion {
        private static final Serializer<ChallengeTicks> SERIALIZER = new Serializer<ChallengeTicks>() {
            @Override
            public Object encode(ChallengeTicks value) throws JSONException {
                Challenge c = value.challenge;
                JSONObject challenge = new JSONObject()
                        .put("id", c.id)
                        .put("name", c.name)
                        .put("themeColor", c.themeColor)
                        .put("inputMode", c.inputMode == null ? JSONObject.NULL : c.inputMode)
                        .put("weeklyTarget", c.weeklyTarget)
                        .put("logoIndex", c.logoIndex);
                JSONArray ticks = new JSONArray();
                for (Tick tick : value.ticks) {
                    ticks.put(new JSONObject().put("date", tick.date).put("status", tick.status));
                }
                return new JSONObject().put("challenge", challenge).put("ticks", ticks).put("completedCount", value.completedCount);
            }

            @Override
            public ChallengeTicks decode(Object json) throws JSONException {
                JSONObject object = (JSONObject) json;
                JSONObject c = object.getJSONObject("challenge");
                ChallengeTicks value = new ChallengeTicks();
                value.challenge = new Challenge();
                value.challenge.id = c.getString("id");
                value.challenge.name = c.getString("name");
                value.challenge.themeColor = c.getString("themeColor");
                value.challenge.inputMode = c.isNull("inputMode") ? null : c.getString("inputMode");
                value.challenge.weeklyTarget = c.optInt("weeklyTarget");
                value.challenge.logoIndex = c.optLong("logoIndex");
                JSONArray ticks = object.optJSONArray("ticks");
                for (int i = 0; ticks != null && i < ticks.length(); i++) {
                    JSONObject tick = ticks.getJSONObject(i);
                    value.ticks.add(new Tick(tick.getLong("date"), tick.getString("status")));
                }
                value.completedCount = object.optInt("completedCount");
                return value;
            }
        };

        public Serializer<ChallengeTicks> serializer() {
            return SERIALIZER;
        }
    }
}
