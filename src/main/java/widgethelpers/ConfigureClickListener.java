/*
 * Acts on state the configure activity keeps: the challenge id chosen through the radio buttons
 * and the widget id being configured. When a challenge is chosen, it commits the choice under that
 * widget's key and redraws the widget through whichever provider owns the id. It then sets
 * RESULT_OK with the id. With no choice it sets no result, and the activity finishes in both
 * cases.
 */
package widgethelpers;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.elnezo.easyhabit.widgets.HeatMapWidgetsConfigureActivity;
import com.elnezo.easyhabit.widgets.MonthlyHeatMapWidget;
import com.elnezo.easyhabit.widgets.TicksCountWidget;

import java.util.Arrays;

/**
 * The configure screen's OK button: saves the chosen challenge for the widget, redraws the widget
 * with its own provider and returns the widget id.
 */
public final class ConfigureClickListener implements View.OnClickListener {
    private final HeatMapWidgetsConfigureActivity activity;

    /** kind 0 is the OK button, the only kind there is. */
    public ConfigureClickListener(int kind, HeatMapWidgetsConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String challengeId = activity.selectedChallengeId;
        if (challengeId != null) {
            int appWidgetId = activity.appWidgetId;
            SharedPreferences prefs = activity.getSharedPreferences("HomeWidgetPreferences", 0);
            // commit writes synchronously, so the redraw below reads the new choice from prefs.
            prefs.edit().putString("heatmap_challenge_id_" + appWidgetId, challengeId).commit();
            AppWidgetManager manager = AppWidgetManager.getInstance(activity);
            // Any id that is not among the ticks-count widgets is drawn as a heat map.
            int[] ticksCountIds = manager.getAppWidgetIds(new ComponentName(activity, TicksCountWidget.class));
            if (Arrays.stream(ticksCountIds).anyMatch(id -> id == appWidgetId)) {
                TicksCountWidget.updateWidget(activity, manager, appWidgetId, prefs);
            } else {
                MonthlyHeatMapWidget.updateWidget(activity, manager, appWidgetId, prefs);
            }
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", appWidgetId));
        }
        activity.finish();
    }
}
