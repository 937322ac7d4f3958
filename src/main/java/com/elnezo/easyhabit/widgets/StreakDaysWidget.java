/*
 * Shows the user's total tick count and a dinosaur character whose mood depends on whether
 * anything was ticked today and on the hour of day. For each widget id, updateWidgets reads
 * ticked_count_in_total and last_tick_date_milliseconds_since_epoch from the preferences passed
 * in, and compares the last tick's calendar date with today. It picks a DinoMood, maps its
 * rawValue to an image and the mood to a greeting string, then sets an app-launch intent on the
 * background and pushes the views.
 */
package com.elnezo.easyhabit.widgets;

import widgetbase.PreferencesWidgetProvider;

import widgethelpers.DinoMood;

import tuples.ValuePair;

import collections.MapExtensions;

import launch.LaunchIntents;

import runtime.Checks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.elnezo.easyhabit.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public final class StreakDaysWidget extends PreferencesWidgetProvider {
    @Override
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(appWidgetManager, "appWidgetManager");
        Checks.checkParameterNotNull(appWidgetIds, "appWidgetIds");

        // Every widget gets identical content; the values are read again for each id because each
        // widget needs its own RemoteViews.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_streak_days_small);

            int userTicked = widgetData.getInt("ticked_count_in_total", 0);
            long lastTickedDateMS = 0;
            // The timestamp may be stored as a long or as an int. SharedPreferences.getLong throws
            // ClassCastException for an int value, so the int is read instead, and any further
            // failure leaves 0, which counts as never ticked.
            try {
                lastTickedDateMS = widgetData.getLong("last_tick_date_milliseconds_since_epoch", 0);
            } catch (ClassCastException e) {
                try {
                    int lastTickedDateInt = widgetData.getInt("last_tick_date_milliseconds_since_epoch", 0);
                    lastTickedDateMS = lastTickedDateInt;
                } catch (Exception e2) {
                    // If both fail, use default value
                }
            }
            Log.d("StreakDaysWidget", "isTickedToday - lastTickDate: " + lastTickedDateMS);
            boolean isTickedToday = false;
            // Compares year, month and day in the device's time zone, so a tick at 23:50 yesterday
            // does not count as today even when it is only minutes ago.
            if (lastTickedDateMS != 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                int currentYear = cal.get(Calendar.YEAR);
                int currentMonth = cal.get(Calendar.MONTH);
                int currentDay = cal.get(Calendar.DAY_OF_MONTH);
                cal.setTime(new Date(lastTickedDateMS));
                int lastTickYear = cal.get(Calendar.YEAR);
                int lastTickMonth = cal.get(Calendar.MONTH);
                int lastTickDay = cal.get(Calendar.DAY_OF_MONTH);
                isTickedToday = (currentYear == lastTickYear) && (currentMonth == lastTickMonth) && (currentDay == lastTickDay);
            }
            DinoMood displayedMessage;
            
            // Get current time
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            
            // When something was ticked today, the mood cycles through three with the hour: 14:00
            // gives 14 % 3 = 2, LOVELY, and 15:00 gives CELEBRATE.
            if (isTickedToday) {
                int modulo = currentHour % 3;
                if (modulo == 0) {
                    displayedMessage = DinoMood.CELEBRATE;
                } else if (modulo == 1) {
                    displayedMessage = DinoMood.EXCITED;
                } else {
                    displayedMessage = DinoMood.LOVELY;
                }
            } else if (currentHour >= 0 && currentHour < 10) {
                displayedMessage = DinoMood.MORNING;
            } else if (10 <= currentHour && currentHour < 13) {
                displayedMessage = DinoMood.DRINK;
            } else if (13 <= currentHour && currentHour < 16) {
                displayedMessage = DinoMood.RAIN;
            } else if (16 <= currentHour && currentHour < 18) {
                displayedMessage = DinoMood.TEA;
            } else if (18 <= currentHour && currentHour < 20) {
                displayedMessage = DinoMood.SHOCK;
            } else if (19 <= currentHour && currentHour < 22 || 22 > currentHour || currentHour >= 25) {
                displayedMessage = DinoMood.PLEASE;
            } else {
                displayedMessage = DinoMood.LATE;
            }
            
            String drawableNameFromRawValue = displayedMessage.rawValue;
            int bigDinoImageRes = R.drawable.ic_dino_idle; // Default
            // Switches on the string's hashCode and confirms with equals, so a rawValue that
            // matches no case keeps the idle image.
            switch (drawableNameFromRawValue.hashCode()) {
                case -985656342: // "please"
                    // bigDinoImageRes is already default
                    drawableNameFromRawValue.equals("please");
                    break;
                case 3314342: // "late"
                    if (drawableNameFromRawValue.equals("late")) {
                        bigDinoImageRes = R.drawable.ic_dino_late;
                    }
                    break;
                case 3492756: // "rain"
                    if (drawableNameFromRawValue.equals("rain")) {
                        bigDinoImageRes = R.drawable.ic_dino_rain;
                    }
                    break;
                case 95852696: // "drink"
                    if (drawableNameFromRawValue.equals("drink")) {
                        bigDinoImageRes = R.drawable.ic_dino_drink;
                    }
                    break;
                case 109413026: // "shock"
                    if (drawableNameFromRawValue.equals("shock")) {
                        bigDinoImageRes = R.drawable.ic_dino_shock;
                    }
                    break;
                case 114704: // "tea"
                    if (drawableNameFromRawValue.equals("tea")) {
                        bigDinoImageRes = R.drawable.ic_dino_tea;
                    }
                    break;
                case 1240152004: // "morning"
                    if (drawableNameFromRawValue.equals("morning")) {
                        bigDinoImageRes = R.drawable.ic_dino_morning;
                    }
                    break;
                case 1432511431: // "celebrate"
                    if (drawableNameFromRawValue.equals("celebrate")) {
                        bigDinoImageRes = R.drawable.ic_dino_celebrate;
                    }
                    break;
                case -1096892289: // "lovely"
                    if (drawableNameFromRawValue.equals("lovely")) {
                        bigDinoImageRes = R.drawable.ic_dino_lovely;
                    }
                    break;
                case -1321239270: // "excited"
                    if (drawableNameFromRawValue.equals("excited")) {
                        bigDinoImageRes = R.drawable.ic_dino_excited;
                    }
                    break;
                default:
                    break;
            }
            
            views.setImageViewResource(R.id.dinoCharacter, bigDinoImageRes);

            // The streak icon and, just below, the number's color both depend on whether something
            // was ticked today.
            views.setImageViewResource(R.id.edit_icon, isTickedToday ? R.drawable.ic_streak_on : R.drawable.ic_streak_off);
            
            views.setTextViewText(R.id.total_days, String.valueOf(userTicked));
            int textColor = isTickedToday ? -34816 : -855638017;
            
            views.setTextColor(R.id.total_days, textColor);
            
            // Only the seven not-ticked moods have greetings. CELEBRATE, EXCITED and LOVELY are
            // absent, so get returns null for them and the greeting is empty on a ticked day.
            Map<DinoMood, Integer> greetingMessages = MapExtensions.mapOf(
                new ValuePair<>(DinoMood.MORNING, Integer.valueOf(R.string.greeting_message_morning)),
                new ValuePair<>(DinoMood.DRINK, Integer.valueOf(R.string.greeting_message_drink)),
                new ValuePair<>(DinoMood.RAIN, Integer.valueOf(R.string.greeting_message_rain)),
                new ValuePair<>(DinoMood.TEA, Integer.valueOf(R.string.greeting_message_tea)),
                new ValuePair<>(DinoMood.SHOCK, Integer.valueOf(R.string.greeting_message_shock)),
                new ValuePair<>(DinoMood.PLEASE, Integer.valueOf(R.string.greeting_message_please)),
                new ValuePair<>(DinoMood.LATE, Integer.valueOf(R.string.greeting_message_late))
            );

            String string;
            Integer num = greetingMessages.get(displayedMessage);
            if (num != null) {
                int iIntValue = num.intValue();
                Resources resources = context.getResources();
                string = resources.getString(iIntValue);
                if (string == null) {
                    string = "";
                }
            } else {
                string = "";
            }
            
            views.setTextViewText(R.id.greeter_text, string);
            
            // Create a null URI for general widget click action
            Uri nullUri = null;
            
            // The launch intent is built with no route, unlike the heat-map widget, which passes a
            // path for its challenge.
            PendingIntent pendingIntent = LaunchIntents.appLaunchIntent(context, nullUri);
            
            views.setOnClickPendingIntent(R.id.bgLayout, pendingIntent);

            // updateAppWidget replaces the widget's whole layout with these views.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
