/*
 * Seeds the shared widget preferences with two challenges, places one widget of each of the four
 * providers in Robolectric's shadow widget manager, and prints the visible text and image views
 * each widget shows. It then configures the ticks-count widget, clicks the heat map's badge and
 * the ticks-count container, and waits for the background tick tasks before printing again.
 * Finally it reconfigures the heat map widget. Every step reads or writes the same
 * HomeWidgetPreferences file and the same shadow host, so the order of steps decides what each
 * print shows.
 */
package com.elnezo.easyhabit;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnezo.easyhabit.widgets.HeatMapWidgetsConfigureActivity;
import com.elnezo.easyhabit.widgets.MonthlyHeatMapWidget;
import com.elnezo.easyhabit.widgets.StreakDaysWidget;
import com.elnezo.easyhabit.widgets.TickCalendarWidget;
import com.elnezo.easyhabit.widgets.TicksCountWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import widgetcore.WidgetExecutors;

/**
 * The home screen's part, run in Robolectric's widget host: stores the app's widget data, places
 * the four widgets, ticks through the widgets' own tap targets and configures a widget.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's widget manager, used to create widgets and to read the views their
     * providers last set.
     */
    private final ShadowAppWidgetManager host = Shadows.shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void run() throws Exception {
        // Read's only tick is completed one day (86 400 000 ms) before now, so today's tick level
        // starts at 0 and a tap can add a new tick for today.
        long now = System.currentTimeMillis();
        String read = "{\"challenge\":{\"id\":\"c1\",\"name\":\"Read\",\"themeColor\":\"#4CAF50\",\"inputMode\":\"none\",\"weeklyTarget\":7,\"logoIndex\":1},"
                + "\"ticks\":[{\"date\":" + (now - 86_400_000L) + ",\"status\":\"completed\"}],\"completedCount\":12}";
        // Run differs from Read in having a theme colour without a leading #, a null inputMode and
        // no ticks.
        String run = "{\"challenge\":{\"id\":\"c2\",\"name\":\"Run\",\"themeColor\":\"FF5722\",\"inputMode\":null,\"weeklyTarget\":3,\"logoIndex\":14},"
                + "\"ticks\":[],\"completedCount\":4}";
        // commit writes synchronously, so the data is in place before the widgets are created and
        // first drawn. all_active_challenge_ticks holds both challenges as a JSON array, and
        // calendar_challenge_ticks holds Read alone.
        app.getSharedPreferences("HomeWidgetPreferences", 0).edit()
                .putString("all_active_challenge_ticks", "[" + read + "," + run + "]")
                .putString("calendar_challenge_ticks", read)
                .putInt("ticked_count_in_total", 42)
                .putLong("last_tick_date_milliseconds_since_epoch", now)
                .putString("tick_weekdays_in_week", "1, 3,5")
                .commit();

        // Robolectric's createWidget inflates the given layout and calls the provider's onUpdate
        // for the new id.
        int heatMap = host.createWidget(MonthlyHeatMapWidget.class, R.layout.widget_monthly_heat_map);
        Bundle size = new Bundle();
        // The widget manager defines these size options in dp, giving the heat map a maximum of
        // 250 by 200.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(heatMap, size);
        int streak = host.createWidget(StreakDaysWidget.class, R.layout.widget_streak_days_small);
        int calendar = host.createWidget(TickCalendarWidget.class, R.layout.widget_tick_calendar);
        int ticksCount = host.createWidget(TicksCountWidget.class, R.layout.widget_ticks_count);
        // This first print shows the ticks-count widget before any challenge has been chosen for
        // it.
        print("TicksCountWidget", ticksCount);
        // Its id is among TicksCountWidget's ids, so ConfigureClickListener redraws it with that
        // provider and not as a heat map.
        configure(ticksCount);

        print("MonthlyHeatMapWidget", heatMap);
        print("StreakDaysWidget", streak);
        print("TickCalendarWidget", calendar);
        print("TicksCountWidget", ticksCount);

        System.out.println("== tap the heat map's badge and the ticks-count widget ==");
        // The clicks only hand work to the widgets' executor, so the views are stale until settle
        // has run.
        host.getViewFor(heatMap).findViewById(R.id.monthlyCompleteBadge).performClick();
        host.getViewFor(ticksCount).findViewById(R.id.widget_container).performClick();
        settle();
        print("MonthlyHeatMapWidget", heatMap);
        print("TicksCountWidget", ticksCount);

        System.out.println("== choose the other challenge for the heat map widget ==");
        // This writes a new heatmap_challenge_id_ entry for the heat map's own id, replacing
        // whichever challenge the widget showed before.
        configure(heatMap);
        print("MonthlyHeatMapWidget", heatMap);
    }

    /** Opens the configure screen for the widget, checks the second challenge and presses OK. */
    private void configure(int widgetId) {
        // The widget id extra tells the activity which widget it is configuring.
        Intent configure = new Intent(app, HeatMapWidgetsConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup drives the activity through create, start, resume and visible, so the radio group
        // is filled before it is read.
        HeatMapWidgetsConfigureActivity activity = Robolectric.buildActivity(HeatMapWidgetsConfigureActivity.class, configure).setup().get();
        RadioGroup group = activity.findViewById(R.id.habitRadioGroup);
        // Shows how many challenges are offered and which one is checked at first.
        System.out.println("configure #" + widgetId + ": " + group.getChildCount() + " choices, checked " + ((TextView) activity.findViewById(group.getCheckedRadioButtonId())).getText());
        // The checked button's tag is what HabitCheckedListener keeps as the chosen challenge id.
        group.check(group.getChildAt(1).getId());
        // ConfigureClickListener saves and redraws only when a challenge is chosen, but it
        // finishes the activity in every case.
        activity.findViewById(R.id.okButton).performClick();
        // The saved id is null and the result is not OK when no challenge was chosen, while
        // finished is true either way.
        System.out.println("saved heatmap_challenge_id_" + widgetId + " = " + app.getSharedPreferences("HomeWidgetPreferences", 0).getString("heatmap_challenge_id_" + widgetId, null)
                + ", result " + (Shadows.shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK" : "not OK") + ", finished " + activity.isFinishing());
    }

    /** Lets the tick tasks run on their thread, then delivers their redraw broadcasts. */
    private void settle() throws Exception {
        // Runs the main-thread work the clicks queued, which is where the tick tasks get
        // submitted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The executor runs one task at a time in submission order, so waiting on an empty task
        // returns only after every earlier tick task has finished.
        WidgetExecutors.EXECUTOR.submit(() -> { }).get();
        // Idles again for any main-thread work the finished tasks left behind.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String name, int widgetId) {
        StringBuilder out = new StringBuilder(name + " #" + widgetId + ":");
        describe(host.getViewFor(widgetId), out);
        System.out.println(out);
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with its
     * whole subtree. Each text view with an id is appended as [id "text"], and each image view
     * with an id as its drawable's resource name, or as "bitmap" or "no image".
     */
    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id is not printed, but its children are still walked.
        String id = view.getId() == View.NO_ID ? null : app.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView && id != null) {
            out.append(" [").append(id).append(" \"").append(((TextView) view).getText()).append("\"]");
        } else if (view instanceof ImageView && id != null) {
            ImageView image = (ImageView) view;
            // A drawable that was not built from a resource gives no positive id here, so the
            // output falls back to "bitmap".
            int res = image.getDrawable() == null ? 0 : Shadows.shadowOf(image.getDrawable()).getCreatedFromResId();
            out.append(" [").append(id).append(" ").append(res > 0 ? app.getResources().getResourceEntryName(res) : image.getDrawable() == null ? "no image" : "bitmap").append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
