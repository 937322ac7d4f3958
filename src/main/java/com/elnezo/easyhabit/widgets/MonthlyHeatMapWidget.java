/*
 * Draws a home-screen widget that shows one challenge as a calendar-month heat map with a status
 * badge. updateWidget picks the challenge from shared preferences: either this widget's saved
 * choice looked up in the active-challenge list, or a single calendar_challenge_ticks entry. It
 * then renders the title, the badge and a bitmap grid into RemoteViews and pushes them to the
 * widget manager. Taps open the app, open the configure activity, or send a TICK broadcast that
 * onReceive hands to a background task. updateWidgets and onAppWidgetOptionsChanged both send
 * every refresh through updateWidget, so a resize redraws the grid at the new size.
 */
package com.elnezo.easyhabit.widgets;

import widgetbase.PreferencesWidgetProvider;

import widgethelpers.JsonConfigurator;
import widgethelpers.TickChallengeTask;

import widgetcore.WidgetColors;
import widgetcore.WidgetExecutors;

import models.Challenge;
import models.ChallengeTicks;

import launch.LaunchIntents;

import runtime.Checks;

import colors.ColorConversions;

import strings.StringConcat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.elnezo.easyhabit.R;

import text.BlankChecks;
import text.PrefixChecks;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class MonthlyHeatMapWidget extends PreferencesWidgetProvider {
    public static final int UNSET_VALUE = 0;

    /**
     * 更新单个月度热力图小部件
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SharedPreferences widgetData) {
        // A fresh RemoteViews is built on each call and sent whole at the end, so what the widget
        // shows is exactly what the branches below set.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_monthly_heat_map);

        ChallengeTicks individualChallenge = null;

        // Holds this widget's saved challenge id at first. The branches below replace it with the
        // JSON of one ChallengeTicks, or with null.
        String jsonToParse = widgetData.getString("heatmap_challenge_id_" + appWidgetId, null);
        
        if (jsonToParse != null) {
            // A widget with a saved id never falls back to calendar_challenge_ticks. A missing
            // list, an id that is not found, or a decode error all leave null and lead to the
            // empty view.
            String allChallenges = widgetData.getString("all_active_challenge_ticks", null);
            if (allChallenges != null && allChallenges.length() != 0) {
                try {
                    List<ChallengeTicks> challenges = JsonKt.Json(Json.Default, new JsonConfigurator(4))
                            .decodeFromString(BuiltinSerializersKt.ListSerializer(ChallengeTicks.Companion.serializer()), allChallenges);

                    Iterator it = challenges.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Object item = it.next();
                        ChallengeTicks c = (ChallengeTicks) item;
                        if (Checks.areEqual(c.challenge.id, jsonToParse)) {
                            individualChallenge = (ChallengeTicks) item;
                            break;
                        }
                    }

                    if (individualChallenge != null) {
                        // The found object is encoded back to JSON so that both paths reach the
                        // single decode step below as one string.
                        jsonToParse = JsonKt.Json(Json.Default, new JsonConfigurator(5)).encodeToString(ChallengeTicks.Companion.serializer(), individualChallenge);
                    } else {
                        jsonToParse = null;
                    }
                } catch (Exception e) {
                    Log.e("MonthlyHeatMapWidget", "Failed to find selected challenge", e);
                    jsonToParse = null;
                }
            } else {
                jsonToParse = null;
            }
        } else {
            // Widgets with no saved choice show the single challenge stored under this key.
            jsonToParse = widgetData.getString("calendar_challenge_ticks", null);
        }
        
        Log.d("MonthlyHeatMapWidget", "challengeTicksJson: " + jsonToParse);

        ChallengeTicks challengeTicks = null;
        if (jsonToParse != null && jsonToParse.length() != 0) {
            try {
                // A parse failure leaves challengeTicks null, which selects the empty view.
                challengeTicks = JsonKt.Json(Json.Default, new JsonConfigurator(6)).decodeFromString(ChallengeTicks.Companion.serializer(), jsonToParse);
            } catch (Exception e2) {
                Log.e("MonthlyHeatMapWidget", "Failed to parse challenge ticks", e2);
            }
        }

        Intent configureIntent = new Intent(context, HeatMapWidgetsConfigureActivity.class);
        configureIntent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
        configureIntent.putExtra("appWidgetId", appWidgetId);
        configureIntent.putExtra("open_from_widget", true);
        configureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is offset by the widget id so each widget gets its own PendingIntent.
        // Intents that differ only in extras would otherwise share one, and FLAG_UPDATE_CURRENT
        // would overwrite the widget id; for example, widget 7 uses request code 2007.
        PendingIntent configurePendingIntent = PendingIntent.getActivity(context, appWidgetId + 2000, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        if (challengeTicks == null) {
            Log.d("MonthlyHeatMapWidget", "Challenge Ticks is null, showing empty view");
            views.setViewVisibility(R.id.container, View.GONE);
            views.setViewVisibility(R.id.empty_view, View.VISIBLE);
            views.setViewVisibility(R.id.monthlyCompleteBadge, View.GONE);
            LaunchIntents.appLaunchIntent(context, Uri.parse("/widget/heatmap/small"));
            // In the empty state, the whole placeholder opens the configure screen for this
            // widget.
            views.setOnClickPendingIntent(R.id.empty_view, configurePendingIntent);
        } else {
            Log.d("MonthlyHeatMapWidget", "Challenge Ticks found, showing content view");
            views.setViewVisibility(R.id.container, View.VISIBLE);
            views.setViewVisibility(R.id.empty_view, View.GONE);

            Challenge challenge = challengeTicks.challenge;

            views.setTextViewText(R.id.titleText, challenge.name);

            Calendar calendar = Calendar.getInstance();

            Calendar weekCal = Calendar.getInstance();
            Date today = new Date();
            weekCal.setTime(today);
            int dayOfWeekInt = weekCal.get(Calendar.DAY_OF_WEEK);
            // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this is the offset back to
            // the current week's Monday. Wednesday (4) gives -2, and Sunday gives -6 because the
            // week is treated as ending on Sunday.
            int daysToMonday = dayOfWeekInt == 1 ? -6 : 2 - dayOfWeekInt;
            weekCal.setTime(today);
            weekCal.add(Calendar.DAY_OF_YEAR, daysToMonday);
            Date monday = weekCal.getTime();
            Checks.checkExpressionNotNull(monday, "getTime(...)");
            
            int completedDays = 0;
            // Counts the days from Monday through Sunday of the current week whose tickLevel is
            // above zero, including days after today.
            for (int i = 0; i < 7; i++) {
                calendar.setTime(monday);
                calendar.add(Calendar.DAY_OF_YEAR, i);
                Date date = calendar.getTime();
                Checks.checkNotNull(date);
                if (challengeTicks.tickLevel(date) > 0) {
                    completedDays++;
                }
            }
            
            int monthlyResId;
            // Meeting the weekly target wins. Otherwise today's tickLevel picks the icon: -1 gives
            // ic_daily_incomplete, 1 gives ic_daily_complete, and any other value gives
            // ic_weekly_incomplete. With weeklyTarget 3 and ticks on Monday and Tuesday only,
            // completedDays is 2, so today's level decides.
            if (completedDays >= challenge.weeklyTarget) {
                monthlyResId = R.drawable.ic_monthly_complete;
            } else {
                int todayLevel = challengeTicks.tickLevel(new Date());
                if (todayLevel != -1) {
                    monthlyResId = todayLevel != 1 ? R.drawable.ic_weekly_incomplete : R.drawable.ic_daily_complete;
                } else {
                    monthlyResId = R.drawable.ic_daily_incomplete;
                }
            }
            views.setImageViewResource(R.id.monthlyCompleteBadge, monthlyResId);
            views.setViewVisibility(R.id.monthlyCompleteBadge, View.VISIBLE);
            
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Maximum width and height in dp come from the widget host's options. If the bundle
            // lacks them, getInt returns 0, the sizes below go negative and no bitmap is drawn.
            int widthDp = options.getInt("appWidgetMaxWidth");
            int heightDp = options.getInt("appWidgetMaxHeight");
            
            float scale = context.getResources().getDisplayMetrics().density;
            // 32 dp of horizontal padding and 80 dp for the title row are subtracted before
            // converting to pixels. For a 250 x 180 dp widget at density 2.75, the width is
            // (250-32)*2.75 = 599.5, truncated to 599 px, and the height is (180-80)*2.75 = 275
            // px.
            int padding = 32;
            int titleHeight = 80;
            
            int calendarWidthDp = widthDp - padding;
            int calendarHeightDp = heightDp - titleHeight;

            int bitmapWidth = (int) (calendarWidthDp * scale);
            int bitmapHeight = (int) (calendarHeightDp * scale);
            
            Log.d("MonthlyHeatMapWidget", StringConcat.concat("Widget dimensions: ", widthDp, "dp x ", heightDp, "dp"));
            Log.d("MonthlyHeatMapWidget", "Available calendar space: " + calendarWidthDp + "dp x " + calendarHeightDp + "dp");
            Log.d("MonthlyHeatMapWidget", "Calendar bitmap pixels: " + bitmapWidth + "px x " + bitmapHeight + "px");

            Bitmap bitmap;
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                String themeColor = challenge.themeColor;
                // Normalizes the stored color for Color.parseColor: "0xFF4CAF50" becomes
                // "#FF4CAF50", "#4CAF50" is kept as is, and "4CAF50" becomes "#4CAF50".
                String hexColor = PrefixChecks.startsWith(themeColor, "0x", false) ? "#".concat(themeColor.substring(2)) : PrefixChecks.startsWith(themeColor, "#", false) ? themeColor : "#".concat(themeColor);
                
                int baseColor;
                try {
                    // parseColor throws IllegalArgumentException for text it cannot read; the
                    // catch switches to the default theme color so the update does not fail.
                    baseColor = Color.parseColor(hexColor);
                } catch (IllegalArgumentException e3) {
                    Log.w("MonthlyHeatMapWidget", "Invalid theme color: " + themeColor + ", falling back to default.");
                    baseColor = ColorConversions.toArgb(WidgetColors.defaultThemeColor);
                }
                
                // 浅色区块的颜色为基准颜色的 15%
                int lightColor = Color.argb(38, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
                
                int baseBackground = ColorConversions.toArgb(WidgetColors.noTickColor); // 未打卡日期的区块颜色
                int cellBackground = ColorConversions.toArgb(WidgetColors.outsideMonthColor); // 本月日期以外的区块颜色
                
                // The gap between cells and the corner radius are given in dp and converted to
                // pixels with the display metrics.
                float padding_grid = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics()
                );
                float cellRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2f, context.getResources().getDisplayMetrics()
                );
                
                Calendar monthCal = Calendar.getInstance();
                // Moves to day 1 of the current month so that DAY_OF_WEEK gives the weekday the
                // month starts on.
                monthCal.set(Calendar.DAY_OF_MONTH, 1);
                int firstDayOfMonth = monthCal.get(Calendar.DAY_OF_WEEK);
                int daysInMonth = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Columns start on Sunday, so a month starting on Saturday (7) has 6 blank cells.
                // numRows rounds up: 6 + 31 = 37 cells needs 6 rows, while a 28-day February
                // starting on Sunday needs 4.
                int totalCells = (firstDayOfMonth - 1) + daysInMonth;
                int numRows = (totalCells + 7 - 1) / 7;
                
                // Cell size is fitted to the month's rows and the gaps between them, so a 6-row
                // month fits the bitmap's height as a 5-row one does.
                float cellSize = (float) (bitmapHeight - (numRows - 1) * padding_grid) / numRows;
                // The bitmap width follows the grid; bitmapWidth is used only in the size check
                // above. With bitmapHeight 275, an 11 px gap and 5 rows, cellSize is (275 - 44) /
                // 5 = 46.2, and the grid is 7 * 46.2 + 66 = 389.4, so 389 px wide.
                float usedWidth = 7 * cellSize + 6 * padding_grid;
                int gridWidth = (int) usedWidth;
                
                Bitmap bitmapCreateBitmap = Bitmap.createBitmap(gridWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Checks.checkExpressionNotNull(bitmapCreateBitmap, "createBitmap(...)");
                Canvas canvas = new Canvas(bitmapCreateBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                
                monthCal.set(Calendar.DAY_OF_MONTH, 1);
                // Clearing the time fields puts day 1 at local midnight, and every cell's date is
                // built from it by adding days.
                monthCal.set(Calendar.HOUR_OF_DAY, 0);
                monthCal.set(Calendar.MINUTE, 0);
                monthCal.set(Calendar.SECOND, 0);
                monthCal.set(Calendar.MILLISECOND, 0);
                
                Date date = monthCal.getTime();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date);
                // This is the same count as firstDayOfMonth - 1, read again from the normalized
                // date.
                int leadingBlankCells = calendar2.get(Calendar.DAY_OF_WEEK) - 1;
                int currentDay = 1;
                
                for (int row = 0; row < numRows; row++) {
                    for (int col = 0; col < 7; col++) {
                        float left = col * (cellSize + padding_grid);
                        float top = row * (cellSize + padding_grid);
                        float right = left + cellSize;
                        float bottom = top + cellSize;
                        
                        int fillColor = cellBackground;
                        // A cell shows a date once its index reaches the leading blanks and days
                        // remain. currentDay advances only in this branch, so cells after the last
                        // day keep outsideMonthColor.
                        if ((row * 7 + col) >= leadingBlankCells && currentDay <= daysInMonth) {
                            Calendar calendar3 = Calendar.getInstance();
                            calendar3.setTime(date);
                            calendar3.add(Calendar.DAY_OF_MONTH, currentDay - 1);
                            Date date2 = calendar3.getTime();
                            currentDay++;
                            Checks.checkNotNull(date2);
                            // tickLevel sets the cell color: -1 gives the translucent lightColor,
                            // 1 gives the full theme color, and any other value gives the no-tick
                            // color.
                            int dayInt = challengeTicks.tickLevel(date2);
                            if (dayInt != -1) {
                                fillColor = dayInt != 1 ? baseBackground : baseColor;
                            } else {
                                fillColor = lightColor;
                            }
                        }
                        paint.setColor(fillColor);
                        canvas.drawRoundRect(new RectF(left, top, right, bottom), cellRadius, cellRadius, paint);
                    }
                }
                bitmap = bitmapCreateBitmap;
            } else {
                Log.e("MonthlyHeatMapWidget", StringConcat.concat("Invalid bitmap dimensions (width: ", bitmapWidth, ", height: ", bitmapHeight, "), returning null."));
                // With a null bitmap the image view is never set, so the layout's own image shows
                // in its place.
                bitmap = null;
            }

            if (bitmap != null) {
                views.setImageViewBitmap(R.id.monthlyHeatMap, bitmap);
            }
            
            String challengeId = challenge.id;

            // Taps on the grid area and, by default, on the badge open the app at the heat-map
            // route for this challenge.
            PendingIntent openAppPendingIntent = LaunchIntents.appLaunchIntent(context, Uri.parse("/widget/heatmap/small?challenge_id=" + challengeId));
            views.setOnClickPendingIntent(R.id.container, openAppPendingIntent);
            views.setOnClickPendingIntent(R.id.monthlyCompleteBadge, openAppPendingIntent);
            
            String inputMode = challenge.inputMode;
            // For challenges with no input mode or mode "none", a badge showing
            // ic_weekly_incomplete is rebound to a TICK broadcast. This must come after the
            // open-app binding just above, which it replaces. The 5000 offset keeps these request
            // codes apart from the configure ones.
            if ((inputMode == null || Checks.areEqual(inputMode, "none")) && monthlyResId == R.drawable.ic_weekly_incomplete) {
                Intent broadcastIntent = new Intent(context, MonthlyHeatMapWidget.class);
                broadcastIntent.setAction("com.elnezo.easyhabit.widgets.action.TICK");
                broadcastIntent.putExtra("extra_challenge_id", challengeId);
                PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 5000, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.monthlyCompleteBadge, broadcastPendingIntent);
            }
            
            // In the content state, the title and the edit icon open the configure activity.
            views.setOnClickPendingIntent(R.id.titleText, configurePendingIntent);
            views.setOnClickPendingIntent(R.id.empty_view_edit_icon, configurePendingIntent);
        }
        
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(appWidgetManager, "appWidgetManager");
        SharedPreferences widgetData = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        Checks.checkExpressionNotNull(widgetData, "getSharedPreferences(...)");
        // Resizing changes the maximum width and height used for the bitmap, so the widget is
        // redrawn before the base class handles the event.
        updateWidget(context, appWidgetManager, appWidgetId, widgetData);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(intent, "intent");
        // Only TICK broadcasts are handled here, and a missing or blank challenge id is ignored.
        // The tick is handed to WidgetExecutors.EXECUTOR rather than run inline, and every intent
        // still reaches super.onReceive.
        if (Checks.areEqual(intent.getAction(), "com.elnezo.easyhabit.widgets.action.TICK")) {
            String stringExtra = intent.getStringExtra("extra_challenge_id");
            String challengeId = stringExtra != null ? stringExtra : "";
            if (!BlankChecks.isBlank(challengeId)) {
                WidgetExecutors.EXECUTOR.execute(new TickChallengeTask(context, challengeId, 1));
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(appWidgetManager, "appWidgetManager");
        Checks.checkParameterNotNull(appWidgetIds, "appWidgetIds");
        // Each widget id is rendered on its own from the same preferences object; an empty array
        // does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, widgetData);
        }
    }
}
