/*
 * Renders a home-screen widget for each id passed in, using only values kept in the shared
 * preferences handed to updateWidgets. It decides whether a tick happened today by comparing the
 * calendar date of the stored last-tick timestamp with the current date. It then picks a DinoMood
 * from that flag and the current hour. The mood selects the background and, for unticked moods
 * only, a subtitle string, while the tick flag alone picks the fish icon and count colour. A
 * Monday-first week row is filled from a comma-separated list of stored weekday numbers, a tap
 * opens the app, and the finished RemoteViews go to the AppWidgetManager.
 */
package com.elnezo.easyhabit.widgets;

import widgetbase.PreferencesWidgetProvider;

import widgethelpers.DinoMood;

import tuples.ValuePair;

import collections.MapExtensions;

import launch.LaunchIntents;

import runtime.Checks;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.elnezo.easyhabit.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Has no fields, so each widget is rebuilt from scratch on every call and nothing carries over
 * between updates except the preferences themselves.
 */
public final class TickCalendarWidget extends PreferencesWidgetProvider {
    /**
     * Called with the preferences the base provider supplies; context, manager and ids are checked
     * for null, but sharedPreferences is used as given.
     */
    @Override
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences sharedPreferences) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(appWidgetManager, "appWidgetManager");
        Checks.checkParameterNotNull(appWidgetIds, "appWidgetIds");
        // Each id gets its own RemoteViews and its own reads of the preferences and the clock, so
        // ids handled later in the loop can see a later time.
        for (int i : appWidgetIds) {
            Log.d("TickCalendarWidget", "updateAppWidget called for widget id: " + i);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_tick_calendar);

            // A missing count defaults to 0, which the widget shows as "0".
            int tickedCountInTotal = sharedPreferences.getInt("ticked_count_in_total", 0);
            long lastTickDateMilliseconds;
            // The timestamp may have been stored as a long or as an int. getLong throws
            // ClassCastException for an int entry, so the int read is tried next, and any failure
            // there leaves 0.
            try {
                lastTickDateMilliseconds = sharedPreferences.getLong("last_tick_date_milliseconds_since_epoch", 0L);
            } catch (ClassCastException e) {
                try {
                    lastTickDateMilliseconds = sharedPreferences.getInt("last_tick_date_milliseconds_since_epoch", 0);
                } catch (Exception e2) {
                    lastTickDateMilliseconds = 0L;
                }
            }

            boolean isTickedToday;
            // 0 stands for "never ticked", so a stored value of exactly 0 is treated as not ticked
            // today without any date comparison.
            if (lastTickDateMilliseconds == 0L) {
                isTickedToday = false;
            } else {
                // Only year, month and day are compared, in the device's default time zone. A tick
                // at 23:59 yesterday and the current time of 00:01 today count as different days
                // even though they are two minutes apart.
                Calendar calendar = Calendar.getInstance();
                Date currentDate = new Date();
                calendar.setTime(currentDate);
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                Date lastTickDate = new Date(lastTickDateMilliseconds);
                calendar.setTime(lastTickDate);
                int lastYear = calendar.get(Calendar.YEAR);
                int lastMonth = calendar.get(Calendar.MONTH);
                int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

                isTickedToday = (currentYear == lastYear && currentMonth == lastMonth && currentDay == lastDay);
            }

            // The clock is read again here, separately from the date comparison above.
            Date currentTime = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            // HOUR_OF_DAY runs from 0 to 23, e.g. 15 at 3:40 pm.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            DinoMood stage;

            if (isTickedToday) {

                // Rotate through the ticked stages hour by hour
                int modulo = hour % 3;

                // Example: at hour 14, 14 % 3 is 2, giving LOVELY; at hour 9, 9 % 3 is 0, giving
                // CELEBRATE.
                if (modulo == 0) {
                    stage = DinoMood.CELEBRATE;

                } else if (modulo == 1) {
                    stage = DinoMood.EXCITED;

                } else {
                    stage = DinoMood.LOVELY;
                }
            } else {

                // Unticked moods follow fixed hour bands: 0–9 MORNING, 10–12 DRINK, 13–15 RAIN,
                // 16–17 TEA, 18–19 SHOCK.
                if (hour >= 0 && hour < 10) {
                    stage = DinoMood.MORNING;
                } else if (10 <= hour && hour < 13) {
                    stage = DinoMood.DRINK;
                } else if (13 <= hour && hour < 16) {
                    stage = DinoMood.RAIN;
                } else if (16 <= hour && hour < 18) {
                    stage = DinoMood.TEA;
                } else if (18 <= hour && hour < 20) {
                    stage = DinoMood.SHOCK;
                } else if (19 <= hour && hour < 22) {
                    stage = DinoMood.PLEASE;
                } else if (22 <= hour && hour < 25) {
                    stage = DinoMood.LATE;
                } else {
                    stage = DinoMood.PLEASE;
                }
            }

            Log.d("TickCalendarWidget", "Widget data - tickedCount: " + tickedCountInTotal + ", isTickedToday: " + isTickedToday + ", stage: " + stage);

            // The PLEASE background is the starting value, so a rawValue that is not listed in the
            // switch keeps it.
            int backgroundResource = R.drawable.widget_calendar_please_bg;
            // Matching is on the mood's rawValue string. If a raw value is renamed without
            // updating these cases, that mood falls back to the starting background.
            switch (stage.rawValue) {
                case "morning":
                    backgroundResource = R.drawable.widget_calendar_morning_bg;
                    break;
                case "drink":
                    backgroundResource = R.drawable.widget_calendar_drink_bg;
                    break;
                case "rain":
                    backgroundResource = R.drawable.widget_calendar_rain_bg;
                    break;
                case "tea":
                    backgroundResource = R.drawable.widget_calendar_tea_bg;
                    break;
                case "shock":
                    backgroundResource = R.drawable.widget_calendar_shock_bg;
                    break;
                case "please":
                    backgroundResource = R.drawable.widget_calendar_please_bg;
                    break;
                case "late":
                    backgroundResource = R.drawable.widget_calendar_late_bg;
                    break;
                case "lovely":
                    backgroundResource = R.drawable.widget_calendar_lovely_bg;
                    break;
                case "celebrate":
                    backgroundResource = R.drawable.widget_calendar_celebration_bg;
                    break;
                case "excited":
                    backgroundResource = R.drawable.widget_calendar_excited_bg;
                    break;
            }
            Log.d("TickCalendarWidget", "Setting background resource: " + backgroundResource);
            remoteViews.setImageViewResource(R.id.iv_background, backgroundResource);

            // The icon and count colour depend only on the tick flag, not on the hour.
            int woodenFishResource = isTickedToday ? R.drawable.ic_wooden_fish : R.drawable.ic_fish_off;
            Log.d("TickCalendarWidget", "Setting wooden fish icon: " + woodenFishResource);
            remoteViews.setImageViewResource(R.id.iv_wooden_fish, woodenFishResource);

            remoteViews.setTextViewText(R.id.tv_ticked_count, String.valueOf(tickedCountInTotal));

            // Both colours are ARGB ints passed straight to setTextColor.
            int textColor = isTickedToday ? -0x8800 : -0x33000001;
            remoteViews.setTextColor(R.id.tv_ticked_count, textColor);
            Log.d("TickCalendarWidget", "Set count text: " + tickedCountInTotal + " with color: " + textColor);

            // The lookup map holds only the seven unticked moods. CELEBRATE, EXCITED and LOVELY
            // therefore get null here, and their subtitle becomes an empty string. The map is
            // rebuilt for every widget id.
            Integer stageMessageResId = (Integer) MapExtensions.mapOf(new ValuePair[]{
                    new ValuePair(DinoMood.MORNING, R.string.widget_calendar_compute_message_morning),
                    new ValuePair(DinoMood.DRINK, R.string.widget_calendar_compute_message_drink),
                    new ValuePair(DinoMood.RAIN, R.string.widget_calendar_compute_message_rain),
                    new ValuePair(DinoMood.TEA, R.string.widget_calendar_compute_message_tea),
                    new ValuePair(DinoMood.SHOCK, R.string.widget_calendar_compute_message_shock),
                    new ValuePair(DinoMood.PLEASE, R.string.widget_calendar_compute_message_please),
                    new ValuePair(DinoMood.LATE, R.string.widget_calendar_compute_message_late)
            }).get(stage);

            String subtitle = stageMessageResId != null ? context.getResources().getString(stageMessageResId) : "";

            // Makes sure setTextViewText receives a non-null string even if the resource lookup
            // yields null.
            if (subtitle == null) {
                subtitle = "";
            }

            remoteViews.setTextViewText(R.id.tv_subtitle, subtitle);
            Log.d("TickCalendarWidget", "Set subtitle: " + subtitle);

            // Days back to the Monday of the current week
            Calendar calendar2 = Calendar.getInstance();
            int dayOfWeekInt = calendar2.get(Calendar.DAY_OF_WEEK);
            // Example: on Sunday DAY_OF_WEEK is 1, giving 6 days back; on Wednesday it is 4,
            // giving 2; on Monday it is 2, giving 0.
            int mondayFirstDay = dayOfWeekInt == Calendar.SUNDAY ? 6 : dayOfWeekInt - 2;

            // Only the date moves back; the time of day stays at now, which the day-of-week
            // lookups below ignore.
            calendar2.add(Calendar.DAY_OF_YEAR, -mondayFirstDay);
            Date currentWeekMonday = calendar2.getTime();

            // The three id arrays are indexed together by dayIndex, from 0 for Monday to 6 for
            // Sunday. They must keep the same order as each other and as the layout's day cells.
            Integer[] dayLabelIds = {
                    R.id.day1_label,
                    R.id.day2_label,
                    R.id.day3_label,
                    R.id.day4_label,
                    R.id.day5_label,
                    R.id.day6_label,
                    R.id.day7_label
            };

            Integer[] dayTickOnIds = {
                    R.id.day1_tick_on,
                    R.id.day2_tick_on,
                    R.id.day3_tick_on,
                    R.id.day4_tick_on,
                    R.id.day5_tick_on,
                    R.id.day6_tick_on,
                    R.id.day7_tick_on
            };

            Integer[] dayTickOffIds = {
                    R.id.day1_tick_off,
                    R.id.day2_tick_off,
                    R.id.day3_tick_off,
                    R.id.day4_tick_off,
                    R.id.day5_tick_off,
                    R.id.day6_tick_off,
                    R.id.day7_tick_off
            };

            // Each day starts from a fresh Calendar set to Monday plus dayIndex days, so dayIndex
            // 3 is Thursday of the current week.
            for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(currentWeekMonday);
                dateCalendar.add(Calendar.DAY_OF_YEAR, dayIndex);
                Date date = dateCalendar.getTime();

                Calendar c = Calendar.getInstance();
                c.setTime(date);
                String dayOfWeekText;
                // Because the dates start on Monday, the labels come out in order Mon through Sun.
                switch (c.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY:
                        dayOfWeekText = context.getResources().getString(R.string.widget_calendar_day_mon);
                        break;
                    case Calendar.TUESDAY:
                        dayOfWeekText = context.getResources().getString(R.string.widget_calendar_day_tue);
                        break;
                    case Calendar.WEDNESDAY:
                        dayOfWeekText = context.getResources().getString(R.string.widget_calendar_day_wed);
                        break;
                    case Calendar.THURSDAY:
                        dayOfWeekText = context.getResources().getString(R.string.widget_calendar_day_thu);
                        break;
                    case Calendar.FRIDAY:
                        dayOfWeekText = context.getResources().getString(R.string.widget_calendar_day_fri);
                        break;
                    case Calendar.SATURDAY:
                        dayOfWeekText = context.getResources().getString(R.string.widget_calendar_day_sat);
                        break;
                    case Calendar.SUNDAY:
                        dayOfWeekText = context.getResources().getString(R.string.widget_calendar_day_sun);
                        break;
                    default:
                        dayOfWeekText = context.getResources().getString(R.string.widget_calendar_day_mon);
                        break;
                }

                // The same string is read again for each of the seven days. Only weekday numbers
                // are matched, not dates, so the same weekdays light up whatever week is shown.
                String weekdaysString = sharedPreferences.getString("tick_weekdays_in_week", "");
                Log.d("TickCalendarWidget", "isTickedAtDate - weekdaysString: " + weekdaysString);

                boolean isTicked = false;
                // A null or empty string leaves every day unticked, so each cell shows its off
                // view.
                if (weekdaysString != null && !weekdaysString.isEmpty()) {
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(date);
                    int dayOfWeek = c2.get(Calendar.DAY_OF_WEEK);
                    // Stored weekdays run from 1 (Monday) to 7 (Sunday)
                    int storedDayOfWeek = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
                    String storedDayOfWeekString = String.valueOf(storedDayOfWeek);

                    // The stored string is split on commas and each part is trimmed before
                    // comparing, so an entry such as "3" matches Wednesday.
                    isTicked = Arrays.asList(weekdaysString.split(",")).stream().anyMatch(weekday -> weekday.trim().equals(storedDayOfWeekString));
                }

                remoteViews.setTextViewText(dayLabelIds[dayIndex], dayOfWeekText);

                // Exactly one of the on and off views is visible per day, and GONE removes the
                // hidden one from the layout.
                if (isTicked) {
                    remoteViews.setViewVisibility(dayTickOnIds[dayIndex], View.VISIBLE);
                    remoteViews.setViewVisibility(dayTickOffIds[dayIndex], View.GONE);
                } else {
                    remoteViews.setViewVisibility(dayTickOnIds[dayIndex], View.GONE);
                    remoteViews.setViewVisibility(dayTickOffIds[dayIndex], View.VISIBLE);
                }
            }

            // A tap anywhere on the container launches the app with no deep link.
            remoteViews.setOnClickPendingIntent(R.id.calendar_widget_container, LaunchIntents.appLaunchIntent(context, null));

            // A failure while pushing one widget is logged, and the loop carries on with the
            // remaining ids.
            try {
                appWidgetManager.updateAppWidget(i, remoteViews);
                Log.d("TickCalendarWidget", "Widget updated successfully");
            } catch (Exception e3) {
                Log.e("TickCalendarWidget", "Error updating widget", e3);
            }
        }
    }
}
