/*
 * Shows one selected challenge per widget: its name, its completed count, and a logo that changes
 * with whether today's tick is completed. The challenge id for a widget is read from preferences
 * keyed by the widget id and looked up in a JSON list of all active challenges. The match is then
 * re-encoded and decoded again before use, and a missing id, no match or a parse failure leaves
 * the empty view. A tap on the container either sends a tick broadcast back to this provider,
 * which onReceive hands to a background executor, or opens the app when the challenge needs input.
 * updateWidgets and options changes both route through the static updateWidget.
 */
package com.elnezo.easyhabit.widgets;

import widgetbase.PreferencesWidgetProvider;

import widgethelpers.JsonConfigurator;
import widgethelpers.TickChallengeTask;

import models.Challenge;
import models.ChallengeTicks;
import models.Tick;

import runtime.Checks;

import launch.LaunchIntents;

import colors.ColorConversions;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.elnezo.easyhabit.R;

import text.BlankChecks;

import widgetcore.WidgetColors;
import widgetcore.WidgetExecutors;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class TicksCountWidget extends PreferencesWidgetProvider {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Static so that updateWidgets and onAppWidgetOptionsChanged can both call it for a single id.
     * It ends by pushing a RemoteViews that shows either the content view or the empty view.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SharedPreferences sharedPreferences) {
        ChallengeTicks challenge;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_ticks_count);

        Object obj;

        // The key is per widget, e.g. widget 42 reads "heatmap_challenge_id_42". Without a saved
        // id the lookup is skipped and the widget shows the empty view.
        String savedChallengeId = sharedPreferences.getString("heatmap_challenge_id_" + appWidgetId, null);
        String challengeTicksJsonStr = null;
        if (savedChallengeId != null) {

            String jsonStr = sharedPreferences.getString("all_active_challenge_ticks", null);
            if (jsonStr != null && !jsonStr.isEmpty()) {
                try {
                    // A parse error or a missing match leaves challengeTicksJsonStr null, which
                    // leads to the empty view below.
                    List<ChallengeTicks> allChallenges = JsonKt.Json(Json.Default, new JsonConfigurator(7))
                            .decodeFromString(BuiltinSerializersKt.ListSerializer(ChallengeTicks.Companion.serializer()), jsonStr);

                    ChallengeTicks requestedOrDefaultChallenge = null;
                    Iterator it = allChallenges.iterator();
                    // Linear search for the first entry whose challenge id equals the saved id, so
                    // with duplicate ids the earliest one wins. obj is null if the list runs out.
                    while (true) {
                        if (it.hasNext()) {
                            Object next = it.next();
                            if (Checks.areEqual(((ChallengeTicks) next).challenge.id, savedChallengeId)) {
                                obj = next;
                                break;
                            }
                        } else {
                            obj = null;
                            break;
                        }
                    }
                    requestedOrDefaultChallenge = (ChallengeTicks) obj;

                    if (requestedOrDefaultChallenge != null) {
                        // The match is encoded back to a string and decoded again below, so it
                        // goes through the same parse and null handling as any other input.
                        challengeTicksJsonStr = JsonKt.Json(Json.Default, new JsonConfigurator(8))
                                .encodeToString(ChallengeTicks.Companion.serializer(), requestedOrDefaultChallenge);
                    }
                } catch (Exception e) {
                    Log.e("TicksCountWidget", "Failed to find selected challenge", e);
                }
            }
        }

        Log.d("TicksCountWidget", "challengeTicksJson: " + challengeTicksJsonStr);

        if (challengeTicksJsonStr != null && !challengeTicksJsonStr.isEmpty()) {
            try {
                // A decode failure is logged and treated the same as having no challenge.
                challenge = JsonKt.Json(Json.Default, new JsonConfigurator(9))
                        .decodeFromString(ChallengeTicks.Companion.serializer(), challengeTicksJsonStr);
            } catch (Exception e) {
                Log.e("TicksCountWidget", "Failed to parse challenge ticks", e);
                challenge = null;
            }
        } else {
            challenge = null;
        }

        Intent intent = new Intent(context, HeatMapWidgetsConfigureActivity.class);
        intent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
        // The widget id goes under the platform's appWidgetId extra key, so the configure screen
        // knows which widget to set up.
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("open_from_widget", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is offset per widget so each widget keeps its own PendingIntent: widget
        // 5 uses 2005 here and 3005 for the tick intent. FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing intent.
        PendingIntent configureIntent = PendingIntent.getActivity(
            context,
            appWidgetId + 2000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
        if (challenge != null) {
            remoteViews.setViewVisibility(R.id.widget_content, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_empty_view, View.INVISIBLE);
            Log.d("TicksCountWidget", "Challenge Ticks found, showing content view");

            Challenge challengeInfo = challenge.challenge;

            remoteViews.setTextViewText(R.id.tv_challenge_name, challengeInfo.name);
            remoteViews.setTextViewText(R.id.tv_completedCount, String.valueOf(challenge.completedCount));

            long countColor;
            Date currentDate = new Date();
            Tick todayTick = null;
            // The first tick dated on today's calendar day wins. A challenge with no tick for
            // today counts as not completed.
            for (Object tick : (Iterable) challenge.ticks) {
                if (Tick.isSameDay(((Tick) tick).getDate(), currentDate)) {
                    todayTick = (Tick) tick;
                    break;
                }
            }

            boolean isTodayTickCompleted = todayTick != null && Checks.areEqual(todayTick.status, "completed");

            if (isTodayTickCompleted) {
                // Completed uses the shared completed colour. Otherwise the base colour keeps its
                // RGB and colour space, with alpha set to 0.18.
                countColor = WidgetColors.completedColor;
            } else {
                // Base color at 18% alpha in its own color space
                long baseColor = WidgetColors.baseColor;
                countColor = Color.pack(Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor), 0.18F, Color.colorSpace(baseColor));
            }

            // The packed long colour is converted to an ARGB int because setTextColor takes an
            // int.
            remoteViews.setTextColor(R.id.tv_completedCount, ColorConversions.toArgb(countColor));

            // Today's tick is looked up a second time, with a fresh clock read, to choose the
            // logo.
            Date currentDate2 = new Date();
            Tick todayTick2 = null;
            for (Object tick : (Iterable) challenge.ticks) {
                if (Tick.isSameDay(((Tick) tick).getDate(), currentDate2)) {
                    todayTick2 = (Tick) tick;
                    break;
                }
            }

            boolean isTodayTickCompleted2 = todayTick2 != null && Checks.areEqual(todayTick2.status, "completed");

            // The two lists are paired by position, so the same index gives the completed and the
            // empty version of one logo. They must keep equal length and order.
            List<Integer> completedWidgetImages = Arrays.asList(new Integer[]{
                R.drawable.ic_steal,
                R.drawable.ic_book,
                R.drawable.ic_geometry,
                R.drawable.ic_graph,
                R.drawable.ic_chair,
                R.drawable.ic_bow,
                R.drawable.ic_language,
                R.drawable.ic_school,
                R.drawable.ic_bottle,
                R.drawable.widget_3222b_default_logo,
                R.drawable.widget_2peak_challenge_logo,
                R.drawable.widget_7days_challenge_logo
            });

            List<Integer> emptyWidgetImages = Arrays.asList(new Integer[]{
                R.drawable.ic_chart,
                R.drawable.ic_globe,
                R.drawable.ic_cat,
                R.drawable.ic_medal,
                R.drawable.ic_puzzle,
                R.drawable.ic_stat,
                R.drawable.ic_airplane,
                R.drawable.ic_headset,
                R.drawable.ic_glasses,
                R.drawable.widget_3222b_default_logo_empty,
                R.drawable.widget_2peak_challenge_logo_empty,
                R.drawable.widget_7days_challenge_logo_empty
            });

            // logoIndex wraps around the 12 entries, e.g. 14 % 12 picks index 2.
            int imageIndex = (int) (challengeInfo.logoIndex % (long) completedWidgetImages.size());

            int widgetImage = isTodayTickCompleted2
                ? completedWidgetImages.get(imageIndex)
                : emptyWidgetImages.get(imageIndex);

            remoteViews.setImageViewResource(R.id.iv_background, widgetImage);

            // A null inputMode or "none" means the tick needs no input.
            boolean needsInput = !(challengeInfo.inputMode == null || Checks.areEqual(challengeInfo.inputMode, "none"));

            // Open the app instead of ticking directly from the widget
            boolean opensApp = needsInput || challenge.tickLevel(new Date()) == 1;

            // The challenge id travels as a query parameter on the deep link passed to the app
            // launch intent.
            String deepLinkUri = "/widget/ticks/count/small?challenge_id=" + challengeInfo.id;

            if (opensApp) {
                remoteViews.setOnClickPendingIntent(R.id.widget_container, LaunchIntents.appLaunchIntent(context, Uri.parse(deepLinkUri)));
            } else {
                // An explicit broadcast back to this provider, which onReceive handles by matching
                // this action.
                Intent tickIntent = new Intent(context, TicksCountWidget.class);
                tickIntent.setAction("com.elnezo.easyhabit.widgets.action.TICK");
                tickIntent.putExtra("extra_challenge_id", challengeInfo.id);

                PendingIntent tickPendingIntent = PendingIntent.getBroadcast(
                    context, appWidgetId + 3000, tickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                remoteViews.setOnClickPendingIntent(R.id.widget_container, tickPendingIntent);
            }
            // The name and the content area get their own handlers that open the configure screen,
            // separate from the container's tick or launch handler.
            remoteViews.setOnClickPendingIntent(R.id.tv_challenge_name, configureIntent);
            remoteViews.setOnClickPendingIntent(R.id.widget_content, configureIntent);
        } else {
            remoteViews.setViewVisibility(R.id.widget_content, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget_empty_view, View.VISIBLE);
            Log.d("TicksCountWidget", "Challenge Ticks is null, showing empty view");

            // With no challenge, a tap anywhere on the container opens the configure screen.
            remoteViews.setTextViewText(R.id.tv_challenge_name, context.getResources().getString(R.string.widget_ticks_title));
            remoteViews.setImageViewResource(R.id.iv_background, R.drawable.widget_ticks_count_logo);
            remoteViews.setOnClickPendingIntent(R.id.widget_container, configureIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Delegates each id to updateWidget with the preferences the base provider passes in.
     */
    @Override
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences sharedPreferences) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(appWidgetManager, "appWidgetManager");
        Checks.checkParameterNotNull(appWidgetIds, "appWidgetIds");
        for (int i : appWidgetIds) {
            updateWidget(context, appWidgetManager, i, sharedPreferences);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(appWidgetManager, "appWidgetManager");

        // Options changes pass no preferences, so the shared widget store is opened here by name.
        SharedPreferences sharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);

        Checks.checkExpressionNotNull(sharedPreferences, "getSharedPreferences(...)");

        // The widget is redrawn before the base class handles the options change.
        updateWidget(context, appWidgetManager, appWidgetId, sharedPreferences);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(intent, "intent");
        // Only the tick action is handled here; every intent, including this one, is still passed
        // on to the base onReceive.
        if (Checks.areEqual(intent.getAction(), "com.elnezo.easyhabit.widgets.action.TICK")) {
            String challengeId = intent.getStringExtra("extra_challenge_id");
            // A missing extra becomes an empty string, and a blank id is dropped without starting
            // a task.
            if (challengeId == null) {
                challengeId = "";
            }
            if (!BlankChecks.isBlank(challengeId)) {
                // The tick work runs on the shared executor rather than on the thread that
                // delivered the broadcast.
                WidgetExecutors.EXECUTOR.execute(new TickChallengeTask(context, challengeId, 2));
            }
        }
        super.onReceive(context, intent);
    }
}
