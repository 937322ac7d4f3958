/*
 * Drives the home-screen widget providers and their configure activity. Tests write challenge JSON
 * and counters into the "HomeWidgetPreferences" store, create widgets through the shadow
 * AppWidgetManager, and read back each view's text, visibility, colour or drawable resource name.
 * Clicks and tick broadcasts run work on `WidgetExecutors.EXECUTOR` and the main looper, so
 * `settle()` waits on both before any assertion. Several tests move the default time zone to
 * control the local hour or date, and `restoreZone` puts the original back after each test.
 */
package com.elnezo.easyhabit.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnezo.easyhabit.R;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import models.ChallengeTicks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import widgetcore.WidgetExecutors;
import widgethelpers.JsonConfigurator;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager host = Shadows.shadowOf(manager);
    /**
     * Mode 0 is MODE_PRIVATE; test data reaches the widgets through this preference file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("HomeWidgetPreferences", 0);
    /**
     * The zone is captured at construction, so `restoreZone` and `nearSixRowMonth` can return to
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * `inputMode` is inserted raw, so callers pass either "null" or a quoted string. Every
     * challenge built here has completedCount 3 and logoIndex 13.
     */
    private static String challenge(String id, String inputMode, int weeklyTarget, String themeColor, String ticks) {
        return "{\"challenge\":{\"id\":\"" + id + "\",\"name\":\"Habit " + id + "\",\"themeColor\":\"" + themeColor + "\",\"inputMode\":" + inputMode
                + ",\"weeklyTarget\":" + weeklyTarget + ",\"logoIndex\":13},\"ticks\":[" + ticks + "],\"completedCount\":3}";
    }

    private static String tick(long date, String status) {
        return "{\"date\":" + date + ",\"status\":\"" + status + "\"}";
    }

    private View view(int widgetId, int viewId) {
        return host.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    private String image(int widgetId, int viewId) {
        // The resource id the drawable was created from is turned into its entry name, so
        // assertions check which icon is shown.
        int res = Shadows.shadowOf(((ImageView) view(widgetId, viewId)).getDrawable()).getCreatedFromResId();
        return app.getResources().getResourceEntryName(res);
    }

    private void update(int widgetId) {
        // Calling `onUpdate` directly redraws the widget from the current preferences without
        // sending a broadcast.
        AppWidgetProvider provider = host.getAppWidgetProviderFor(widgetId);
        provider.onUpdate(app, manager, new int[]{widgetId});
    }

    private void settle() throws Exception {
        // The first idle delivers anything posted to the main thread. `get()` on the empty task
        // blocks until the executor has run it, and the second idle delivers whatever was posted
        // back meanwhile.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        WidgetExecutors.EXECUTOR.submit(() -> { }).get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the default time zone so that the local time now is hour:30. */
    private void localHour(int hour) {
        // This is the minutes since UTC midnight. The double modulo keeps the offset between 0 and
        // 1439, and offsets above 12 hours become negative. For example, at 10:00 UTC (600) with
        // hour 5, 330-600 = -270, which becomes 1170 and then -270, so the zone is UTC-4:30 and
        // the local time is 05:30.
        long utcMinutes = System.currentTimeMillis() / 60_000 % (24 * 60);
        long offset = ((hour * 60 + 30 - utcMinutes) % (24 * 60) + 24 * 60) % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) ((offset > 12 * 60 ? offset - 24 * 60 : offset) * 60_000), "test"));
    }

    /** Moves the local date by up to 24 days into a month whose Sunday-first grid spans six rows, where one is that near. */
    private void nearSixRowMonth() {
        // Offsets run over whole days from -24 to +24; 24 days is 2,073,600,000 ms, which still
        // fits in an int.
        for (int days = -24; days <= 24; days++) {
            TimeZone.setDefault(new SimpleTimeZone(days * (int) DAY, "test"));
            Calendar first = Calendar.getInstance();
            first.set(Calendar.DAY_OF_MONTH, 1);
            // A Sunday-first grid needs a sixth row when the leading blank cells plus the days of
            // the month exceed 35. For example, a 31-day month starting on Friday gives 5 + 31 =
            // 36.
            if (first.get(Calendar.DAY_OF_WEEK) - 1 + first.getActualMaximum(Calendar.DAY_OF_MONTH) > 35) {
                return;
            }
        }
        // If no such month is in reach, the original zone is restored.
        TimeZone.setDefault(zone);
    }

    private ChallengeTicks decode(String json) {
        // Decodes stored JSON into `ChallengeTicks`, so tests can check counts and tick levels
        // rather than raw text.
        return JsonKt.Json(Json.Default, new JsonConfigurator(0)).decodeFromString(ChallengeTicks.Companion.serializer(), json);
    }

    @Test
    public void heatMapShowsTheChosenChallengeTheCalendarOneOrTheEmptyView() {
        String a = challenge("a", "null", 7, "#4CAF50", "");
        // The active list holds two challenges, and the calendar challenge is set to "a".
        prefs.edit().putString("all_active_challenge_ticks", "[" + a + "," + challenge("b", "null", 7, "#4CAF50", "") + "]")
                .putString("calendar_challenge_ticks", a).commit();
        int id = host.createWidget(MonthlyHeatMapWidget.class, R.layout.widget_monthly_heat_map);
        // With no challenge chosen for this widget, the calendar challenge is shown. With no size
        // options set yet, no heat-map bitmap is drawn.
        assertEquals("Habit a", text(id, R.id.titleText));
        assertNull(((ImageView) view(id, R.id.monthlyHeatMap)).getDrawable());

        prefs.edit().putString("heatmap_challenge_id_" + id, "b").commit();
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        // Setting the size options redraws the widget for challenge "b"; a 250 by 200 size yields
        // a bitmap 120 px high.
        manager.updateAppWidgetOptions(id, size);
        assertEquals("Habit b", text(id, R.id.titleText));
        assertEquals(120, ((BitmapDrawable) ((ImageView) view(id, R.id.monthlyHeatMap)).getDrawable()).getBitmap().getHeight());

        // An unknown challenge id shows the empty view and hides the container; unparseable list
        // JSON shows the empty view as well.
        prefs.edit().putString("heatmap_challenge_id_" + id, "unknown").commit();
        update(id);
        assertEquals(View.VISIBLE, view(id, R.id.empty_view).getVisibility());
        assertEquals(View.GONE, view(id, R.id.container).getVisibility());
        prefs.edit().putString("heatmap_challenge_id_" + id, "a").putString("all_active_challenge_ticks", "not json").commit();
        update(id);
        assertEquals(View.VISIBLE, view(id, R.id.empty_view).getVisibility());
    }

    @Test
    public void heatMapBadgeTicksTodayAndRedraws() throws Exception {
        // The only tick is two days old, so there is none for today.
        String a = challenge("a", "\"none\"", 7, "#4CAF50", tick(System.currentTimeMillis() - 2 * DAY, "completed"));
        prefs.edit().putString("all_active_challenge_ticks", "[" + a + "]").putString("calendar_challenge_ticks", a).commit();
        int id = host.createWidget(MonthlyHeatMapWidget.class, R.layout.widget_monthly_heat_map);
        assertEquals("ic_weekly_incomplete", image(id, R.id.monthlyCompleteBadge));

        // A tick broadcast with a blank challenge id leaves the stored calendar JSON unchanged.
        app.sendBroadcast(new Intent(app, MonthlyHeatMapWidget.class).setAction("com.elnezo.easyhabit.widgets.action.TICK").putExtra("extra_challenge_id", " "));
        settle();
        assertEquals(a, prefs.getString("calendar_challenge_ticks", null));

        // A click on the badge ticks today: completedCount goes from 3 to 4, today's tick level
        // becomes 1, and the badge becomes the daily-complete icon.
        view(id, R.id.monthlyCompleteBadge).performClick();
        settle();
        ChallengeTicks ticked = decode(prefs.getString("calendar_challenge_ticks", null));
        assertEquals(4, ticked.completedCount);
        assertEquals(1, ticked.tickLevel(new Date()));
        // Stripping the outer brackets from the one-item active list must give the same JSON as
        // the calendar entry, so both stores were written together.
        assertEquals(prefs.getString("calendar_challenge_ticks", null), prefs.getString("all_active_challenge_ticks", null).replaceAll("^\\[|]$", ""));
        assertEquals("ic_daily_complete", image(id, R.id.monthlyCompleteBadge));
    }

    @Test
    public void heatMapBadgeFollowsTheWeekAndToday() {
        long now = System.currentTimeMillis();
        // Each case pairs a challenge with the expected badge. A weekly target of 1 met today
        // gives monthly-complete, target 7 with today completed gives daily-complete, a skipped
        // tick gives daily-incomplete, and target 0 with no ticks gives monthly-complete.
        String[][] cases = {
                {challenge("a", "null", 1, "#000000", tick(now, "completed")), "ic_monthly_complete"},
                {challenge("a", "null", 7, "#000000", tick(now, "completed")), "ic_daily_complete"},
                {challenge("a", "null", 7, "#000000", tick(now, "skipped")), "ic_daily_incomplete"},
                {challenge("a", "null", 0, "#000000", ""), "ic_monthly_complete"},
        };
        int id = host.createWidget(MonthlyHeatMapWidget.class, R.layout.widget_monthly_heat_map);
        for (String[] c : cases) {
            prefs.edit().putString("calendar_challenge_ticks", c[0]).commit();
            update(id);
            // The challenge JSON serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], image(id, R.id.monthlyCompleteBadge));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void heatMapColoursTickedDaysWithTheThemeColourInAnyForm() {
        // Moving into a six-row month where one is found puts the last day of the month on the
        // sixth row, so the lowest row of the grid is checked too.
        nearSixRowMonth();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // A noon timestamp keeps each tick well inside its local day.
        day.set(Calendar.HOUR_OF_DAY, 12);
        String ticks = tick(day.getTimeInMillis(), "completed");
        // Cells are numbered Sunday-first, so the 1st sits at DAY_OF_WEEK - 1. A 31-day month
        // starting on Friday puts the 1st at cell 5 and the last day at cell 35, the start of the
        // sixth row.
        int firstCell = day.get(Calendar.DAY_OF_WEEK) - 1;
        int lastCell = firstCell + day.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        ticks += "," + tick(day.getTimeInMillis(), "completed");
        // The "0x", "#" and bare hex forms all give the same opaque colour; an unparseable value
        // falls back to ff4caf50.
        String[][] cases = {{"0xFF5722", "ffff5722"}, {"#FF5722", "ffff5722"}, {"FF5722", "ffff5722"}, {"blue-ish", "ff4caf50"}};
        int id = host.createWidget(MonthlyHeatMapWidget.class, R.layout.widget_monthly_heat_map);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        for (String[] c : cases) {
            prefs.edit().putString("calendar_challenge_ticks", challenge("a", "null", 7, c[0], ticks)).commit();
            // Sending the options again forces a redraw with the newly stored colour.
            manager.updateAppWidgetOptions(id, size);
            Bitmap map = ((BitmapDrawable) ((ImageView) view(id, R.id.monthlyHeatMap)).getDrawable()).getBitmap();
            // The bitmap is 7 cells wide with 4 px gaps at density 1; the first and last days of the month are ticked.
            float cell = (map.getWidth() - 24) / 7f;
            for (int index : new int[]{firstCell, lastCell}) {
                // A cell centre is its column or row times the cell size plus gap, plus half a
                // cell. If the cell were 30 px, index 35 would give x = 15 and y = 5 * 34 + 15 =
                // 185.
                int x = (int) (index % 7 * (cell + 4) + cell / 2);
                int y = (int) (index / 7 * (cell + 4) + cell / 2);
                // `getPixel` returns ARGB, so an opaque pixel prints with a leading "ff".
                assertEquals(c[0] + " day " + index, c[1], Integer.toHexString(map.getPixel(x, y)));
            }
        }
    }

    @Test
    public void streakAndCalendarShowTheCountAndTheMoodOfTheHour() {
        // Each entry pairs a local hour with the mood name expected while nothing is ticked today.
        // At 21 the streak widget uses ic_dino_idle, while the calendar still uses the "please"
        // background.
        String[][] untickedByHour = {{"5", "morning"}, {"11", "drink"}, {"14", "rain"}, {"17", "tea"}, {"19", "shock"}, {"21", "please"}, {"23", "late"}};
        // The last tick is three days old, so today is unticked. The weekday list "1, 3,7", spaces
        // included, marks Monday, Wednesday and Sunday.
        prefs.edit().putInt("ticked_count_in_total", 9).putLong("last_tick_date_milliseconds_since_epoch", System.currentTimeMillis() - 3 * DAY)
                .putString("tick_weekdays_in_week", "1, 3,7").commit();
        int streak = host.createWidget(StreakDaysWidget.class, R.layout.widget_streak_days_small);
        int calendar = host.createWidget(TickCalendarWidget.class, R.layout.widget_tick_calendar);
        for (String[] c : untickedByHour) {
            // `localHour` sets the local time to hour:30, so each hour falls inside one mood band
            // of the test data.
            localHour(Integer.parseInt(c[0]));
            update(streak);
            update(calendar);
            assertEquals(c[1].equals("please") ? "ic_dino_idle" : "ic_dino_" + c[1], image(streak, R.id.dinoCharacter));
            assertEquals("widget_calendar_" + c[1] + "_bg", image(calendar, R.id.iv_background));
            // Both the greeting and the subtitle must show some text while today is unticked.
            assertTrue(c[1], text(streak, R.id.greeter_text).length() > 0 && text(calendar, R.id.tv_subtitle).length() > 0);
        }
        assertEquals("9", text(streak, R.id.total_days));
        assertEquals("ic_streak_off", image(streak, R.id.edit_icon));
        // Unticked, the total count is drawn in translucent white (0xCCFFFFFF).
        assertEquals(0xCCFFFFFF, ((TextView) view(streak, R.id.total_days)).getCurrentTextColor());
        assertEquals("ic_fish_off", image(calendar, R.id.iv_wooden_fish));
        String[] labels = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        int[][] days = {{R.id.day1_label, R.id.day1_tick_on}, {R.id.day2_label, R.id.day2_tick_on}, {R.id.day3_label, R.id.day3_tick_on},
                {R.id.day4_label, R.id.day4_tick_on}, {R.id.day5_label, R.id.day5_tick_on}, {R.id.day6_label, R.id.day6_tick_on}, {R.id.day7_label, R.id.day7_tick_on}};
        for (int d = 0; d < 7; d++) {
            assertEquals(labels[d], text(calendar, days[d][0]));
            // Labels run Monday first, so weekdays 1, 3 and 7 light indexes 0, 2 and 6.
            assertEquals(labels[d], d == 0 || d == 2 || d == 6, view(calendar, days[d][1]).getVisibility() == View.VISIBLE);
        }

        String[] tickedByHour = {"celebrate", "excited", "lovely"};
        // Storing the date as an int of 0 still leaves the streak icon off.
        prefs.edit().putInt("last_tick_date_milliseconds_since_epoch", 0).commit();
        update(streak);
        assertEquals("ic_streak_off", image(streak, R.id.edit_icon));
        // A last tick made now counts as ticked today.
        prefs.edit().putLong("last_tick_date_milliseconds_since_epoch", System.currentTimeMillis()).commit();
        for (int hour = 12; hour < 15; hour++) {
            localHour(hour);
            update(streak);
            update(calendar);
            // Hours 12, 13 and 14 give hour % 3 = 0, 1, 2, so the moods are celebrate, excited and
            // lovely. Once ticked, the greeting and subtitle are empty.
            assertEquals("ic_dino_" + tickedByHour[hour % 3], image(streak, R.id.dinoCharacter));
            assertEquals("", text(streak, R.id.greeter_text));
            assertEquals("", text(calendar, R.id.tv_subtitle));
        }
        // The loop ends at hour 14, so the calendar background shows that hour's "lovely" mood.
        assertEquals("widget_calendar_lovely_bg", image(calendar, R.id.iv_background));
        assertEquals("ic_streak_on", image(streak, R.id.edit_icon));
        assertEquals("ic_wooden_fish", image(calendar, R.id.iv_wooden_fish));
        assertEquals(0xFFFF7800, ((TextView) view(calendar, R.id.tv_ticked_count)).getCurrentTextColor());
    }

    @Test
    public void ticksCountTicksFromTheWidgetThenOpensTheApp() throws Exception {
        // Challenge "b" was ticked yesterday but has not been chosen for this widget yet.
        prefs.edit().putString("all_active_challenge_ticks", "[" + challenge("b", "null", 7, "#000000", tick(System.currentTimeMillis() - DAY, "completed")) + "]").commit();
        int id = host.createWidget(TicksCountWidget.class, R.layout.widget_ticks_count);
        // With no challenge chosen, the widget shows the placeholder name and logo, hides its
        // content and shows the empty view.
        assertEquals("Habit ticks", text(id, R.id.tv_challenge_name));
        assertEquals("widget_ticks_count_logo", image(id, R.id.iv_background));
        assertEquals(View.INVISIBLE, view(id, R.id.widget_content).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.widget_empty_view).getVisibility());

        prefs.edit().putString("heatmap_challenge_id_" + id, "b").commit();
        update(id);
        assertEquals("Habit b", text(id, R.id.tv_challenge_name));
        assertEquals(View.VISIBLE, view(id, R.id.widget_content).getVisibility());
        assertEquals(View.INVISIBLE, view(id, R.id.widget_empty_view).getVisibility());
        // The count "3" is the completedCount from the stored JSON.
        assertEquals("3", text(id, R.id.tv_completedCount));
        assertEquals("ic_globe", image(id, R.id.iv_background));

        // The first click ticks today: the count becomes 4, the background changes, and the count
        // turns orange (0xFFFF7800).
        view(id, R.id.widget_container).performClick();
        settle();
        assertEquals("4", text(id, R.id.tv_completedCount));
        assertEquals("ic_book", image(id, R.id.iv_background));
        assertEquals(0xFFFF7800, ((TextView) view(id, R.id.tv_completedCount)).getCurrentTextColor());

        // Today is already ticked, so the second click keeps the count at 4 and instead opens the
        // app with a deep link carrying the challenge id.
        view(id, R.id.widget_container).performClick();
        settle();
        assertEquals("4", text(id, R.id.tv_completedCount));
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("/widget/ticks/count/small?challenge_id=b", opened.getDataString());
    }

    @Test
    public void configureScreenSavesTheChoiceAndRedrawsItsWidget() {
        String a = challenge("a", "null", 7, "#000000", "");
        // Challenge "b" uses the quoted input mode "text".
        String b = challenge("b", "\"text\"", 7, "#000000", "");
        prefs.edit().putString("all_active_challenge_ticks", "[" + a + "," + b + "]").commit();
        int id = host.createWidget(TicksCountWidget.class, R.layout.widget_ticks_count);
        prefs.edit().putString("heatmap_challenge_id_" + id, "b").commit();
        Intent intent = new Intent(app, HeatMapWidgetsConfigureActivity.class).putExtra("appWidgetId", id);
        // `setup()` takes the activity through create, start and resume, so the radio list is
        // built before the assertions.
        HeatMapWidgetsConfigureActivity activity = Robolectric.buildActivity(HeatMapWidgetsConfigureActivity.class, intent).setup().get();
        RadioGroup group = activity.findViewById(R.id.habitRadioGroup);
        // There is one radio button per active challenge; the saved choice "b" is pre-checked, and
        // each button's tag holds its challenge id.
        assertEquals(2, group.getChildCount());
        assertEquals("b", activity.findViewById(group.getCheckedRadioButtonId()).getTag());

        group.check(group.getChildAt(0).getId());
        // OK saves the checked id, returns RESULT_OK with the widget id, finishes the activity and
        // redraws the widget with the chosen challenge.
        activity.findViewById(R.id.okButton).performClick();
        assertEquals("a", prefs.getString("heatmap_challenge_id_" + id, null));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(id, Shadows.shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
        assertTrue(activity.isFinishing());
        assertEquals("Habit a", text(id, R.id.tv_challenge_name));

        // Started without an appWidgetId extra, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(HeatMapWidgetsConfigureActivity.class).setup().get().isFinishing());
        // An empty string, an empty array and malformed JSON each show the "no challenges" text
        // and hide the radio group.
        for (String list : new String[]{"", "[]", "[{]"}) {
            prefs.edit().putString("all_active_challenge_ticks", list).commit();
            ActivityController<HeatMapWidgetsConfigureActivity> empty = Robolectric.buildActivity(HeatMapWidgetsConfigureActivity.class, intent).setup();
            assertEquals(list, View.VISIBLE, empty.get().findViewById(R.id.noChallengesText).getVisibility());
            assertEquals(list, View.GONE, empty.get().findViewById(R.id.habitRadioGroup).getVisibility());
        }
    }

    @Test
    public void tickLevelComparesLocalDays() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
        // 2025-12-12 13:50 UTC is 23:50 on the 12th in GMT+10; 14:10 UTC is already the 13th there.
        ChallengeTicks ticks = decode("{\"challenge\":{\"id\":\"a\",\"name\":\"A\",\"themeColor\":\"#000\"},\"ticks\":["
                + tick(1765547400000L, "completed") + "," + tick(1765548600000L + DAY, "missed") + "]}");
        // A completed tick on the queried local day gives level 1.
        assertEquals(1, ticks.tickLevel(new Date(1765497600000L)));
        // This instant is already the 13th locally, which has no tick, so the level is 0.
        assertEquals(0, ticks.tickLevel(new Date(1765548600000L)));
        // The missed tick lies one day later; an hour after it is still the same local day, so the
        // level is -1.
        assertEquals(-1, ticks.tickLevel(new Date(1765548600000L + DAY + 3_600_000L)));
        // Fields missing from the JSON decode to defaults: a null input mode and zero counts.
        assertEquals(null, ticks.challenge.inputMode);
        assertEquals(0, ticks.completedCount + ticks.challenge.weeklyTarget + ticks.challenge.logoIndex);
        // A missing "ticks" array decodes to an empty list.
        assertEquals("[]", decode("{\"challenge\":{\"id\":\"a\",\"name\":\"A\",\"themeColor\":\"#000\"}}").ticks.toString());
    }
}
