/*
 * Updates both stored forms of the widget data. Each entry in all_active_challenge_ticks whose
 * challenge id matches is ticked, and so is the single challenge in calendar_challenge_ticks when
 * its id matches. Both are decoded, ticked through tickToday and re-encoded with the same
 * serializers, then written in one commit before any redraw, so the redrawn widgets read the new
 * ticks. Afterwards it redraws every widget of the one provider chosen by sender.
 */
package widgethelpers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnezo.easyhabit.widgets.MonthlyHeatMapWidget;
import com.elnezo.easyhabit.widgets.TicksCountWidget;

import models.ChallengeTicks;
import models.Tick;

import java.util.Date;
import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

/**
 * Ticks a challenge for today in the widget data, then redraws the widgets of the provider that
 * sent the tick (1 = MonthlyHeatMapWidget, 2 = TicksCountWidget).
 */
public final class TickChallengeTask implements Runnable {
    private final Context context;
    private final String challengeId;
    private final int sender;

    public TickChallengeTask(Context context, String challengeId, int sender) {
        this.context = context;
        this.challengeId = challengeId;
        this.sender = sender;
    }

    @Override
    public void run() {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        // Builds a Json from the defaults, and JsonConfigurator changes no setting.
        Json json = JsonKt.Json(Json.Default, new JsonConfigurator(10));
        SharedPreferences.Editor editor = prefs.edit();
        Date now = new Date();
        String all = prefs.getString("all_active_challenge_ticks", null);
        // Missing or empty data is skipped. A malformed string throws from decodeFromString and
        // ends the task before anything is committed.
        if (all != null && !all.isEmpty()) {
            KSerializer<List<ChallengeTicks>> listSerializer = BuiltinSerializersKt.ListSerializer(ChallengeTicks.Companion.serializer());
            List<ChallengeTicks> challenges = json.decodeFromString(listSerializer, all);
            for (ChallengeTicks challenge : challenges) {
                if (challengeId.equals(challenge.challenge.id)) {
                    tickToday(challenge, now);
                }
            }
            // The list is written back even when no entry matched.
            editor.putString("all_active_challenge_ticks", json.encodeToString(listSerializer, challenges));
        }
        String calendar = prefs.getString("calendar_challenge_ticks", null);
        if (calendar != null && !calendar.isEmpty()) {
            ChallengeTicks challenge = json.decodeFromString(ChallengeTicks.Companion.serializer(), calendar);
            // The calendar entry is written back only when it matched.
            if (challengeId.equals(challenge.challenge.id)) {
                tickToday(challenge, now);
                editor.putString("calendar_challenge_ticks", json.encodeToString(ChallengeTicks.Companion.serializer(), challenge));
            }
        }
        // One commit covers both keys, so the redraws below see both changes.
        editor.commit();

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Any sender other than 2 redraws the heat map widgets.
        Class<?> provider = sender == 2 ? TicksCountWidget.class : MonthlyHeatMapWidget.class;
        for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(context, provider))) {
            if (sender == 2) {
                TicksCountWidget.updateWidget(context, manager, appWidgetId, prefs);
            } else {
                MonthlyHeatMapWidget.updateWidget(context, manager, appWidgetId, prefs);
            }
        }
    }

    /**
     * Ticks a day at most once. A day already completed is left alone, so repeated taps don't
     * raise completedCount. Otherwise the count goes up by one and today's existing tick becomes
     * completed, or a new completed tick at now is added. For example, a count of 12 with only
     * yesterday's tick becomes 13, with a second tick for today.
     */
    private static void tickToday(ChallengeTicks challenge, Date now) {
        if (challenge.tickLevel(now) == 1) {
            return;
        }
        challenge.completedCount++;
        for (Tick tick : challenge.ticks) {
            if (Tick.isSameDay(tick.getDate(), now)) {
                tick.status = "completed";
                return;
            }
        }
        challenge.ticks.add(new Tick(now.getTime(), "completed"));
    }
}
