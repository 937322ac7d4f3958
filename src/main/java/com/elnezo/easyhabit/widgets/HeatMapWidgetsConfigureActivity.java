/*
 * Lets the user choose which active challenge a heat-map widget shows. onCreate reads the widget
 * id from the launching intent and decodes the list stored under all_active_challenge_ticks in the
 * HomeWidgetPreferences file. It builds one radio button per challenge, tagged with that
 * challenge's id. It then preselects the challenge saved under heatmap_challenge_id_ plus the
 * widget id, or the first one if there is none. The OK button and radio group listeners both
 * receive this activity, and selectedChallengeId holds the current pick; MonthlyHeatMapWidget
 * reads the same two preference keys.
 */
package com.elnezo.easyhabit.widgets;

import widgethelpers.ConfigureClickListener;
import widgethelpers.HabitCheckedListener;
import widgethelpers.JsonConfigurator;

import models.ChallengeTicks;

import collections.EmptyCollections;
import collections.ListExtensions;

import runtime.Checks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnezo.easyhabit.R;

import java.util.Iterator;
import java.util.List;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class HeatMapWidgetsConfigureActivity extends Activity {
    /**
     * Zero is also the value of AppWidgetManager.INVALID_APPWIDGET_ID, so a missing extra and an
     * invalid id are handled the same way and both end the activity.
     */
    public static final int UNSET_ID = 0;
    public int appWidgetId;
    public RadioGroup habitRadioGroup;
    /**
     * Starts as an empty list so it is never null before decoding; it keeps that value when the
     * preference is missing or decoding throws.
     */
    public List<ChallengeTicks> challenges = EmptyCollections.EMPTY_LIST;
    /**
     * Stays null when no list could be shown; otherwise set below to the saved challenge or to the
     * first one.
     */
    public String selectedChallengeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HeatMapWidgetsConfigure", "HeatMapWidgetConfigureActivity onCreate called");
        setContentView(R.layout.activity_heat_map_widget_configure);
        Intent widgetIntent = getIntent();
        Bundle extras;
        // The extra key "appWidgetId" is the one behind AppWidgetManager.EXTRA_APPWIDGET_ID. A
        // missing intent, a missing extras bundle or a missing key all yield UNSET_ID.
        this.appWidgetId = (widgetIntent == null || (extras = widgetIntent.getExtras()) == null) ? UNSET_ID : extras.getInt("appWidgetId", UNSET_ID);
        Log.d("HeatMapWidgetsConfigure", "AppWidgetId: " + this.appWidgetId);
        if (this.appWidgetId == UNSET_ID) {
            Log.e("HeatMapWidgetsConfigure", "Invalid appWidgetId, finishing activity");
            // Returns before any view is wired, so habitRadioGroup stays null and challenges stays
            // empty.
            finish();
            return;
        }
        Log.d("HeatMapWidgetsConfigure", "Activity initialized successfully with widget id: " + this.appWidgetId);
        ((Button) findViewById(R.id.okButton)).setOnClickListener(new ConfigureClickListener(0, this));
        // This is null only if the layout has no view with this id. Every later use checks it
        // again and throws the uninitialized-field error rather than a NullPointerException.
        this.habitRadioGroup = (RadioGroup) findViewById(R.id.habitRadioGroup);
        RadioGroup radioGroup = this.habitRadioGroup;
        if (radioGroup == null) {
            Checks.throwUninitialized("habitRadioGroup");
            throw null;
        }
        radioGroup.setOnCheckedChangeListener(new HabitCheckedListener(this));
        SharedPreferences sharedPref = getSharedPreferences("HomeWidgetPreferences", MODE_PRIVATE);
        Checks.checkExpressionNotNull(sharedPref, "getSharedPreferences(...)");
        String allChallengesJson = sharedPref.getString("all_active_challenge_ticks", null);
        // With no stored list, the placeholder text replaces the radio group; the OK button
        // listener attached above stays active.
        if (allChallengesJson == null || allChallengesJson.length() == 0) {
            ((TextView) findViewById(R.id.noChallengesText)).setVisibility(View.VISIBLE);
            RadioGroup radioGroup2 = this.habitRadioGroup;
            if (radioGroup2 != null) {
                radioGroup2.setVisibility(View.GONE);
                return;
            } else {
                Checks.throwUninitialized("habitRadioGroup");
                throw null;
            }
        }
        try {
            // Decodes the whole JSON array into ChallengeTicks objects. Malformed JSON or a
            // mismatched shape throws and reaches the catch below, which shows the same empty
            // state.
            Object objA = JsonKt.Json(Json.Default, new JsonConfigurator(3))
                    .decodeFromString(BuiltinSerializersKt.ListSerializer(ChallengeTicks.Companion.serializer()), allChallengesJson);
            this.challenges = (List) objA;
            // A stored but empty array such as "[]" is treated like a missing preference.
            if (this.challenges.isEmpty()) {
                ((TextView) findViewById(R.id.noChallengesText)).setVisibility(View.VISIBLE);
                RadioGroup radioGroup3 = this.habitRadioGroup;
                if (radioGroup3 != null) {
                    radioGroup3.setVisibility(View.GONE);
                    return;
                } else {
                    Checks.throwUninitialized("habitRadioGroup");
                    throw null;
                }
            }
            Iterator it = this.challenges.iterator();
            while (it.hasNext()) {
                ChallengeTicks challengeDto = (ChallengeTicks) it.next();
                // Buttons are added in list order, so a challenge's list index is also its
                // button's child index, which the preselection step below relies on. The tag
                // carries the challenge id.
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(challengeDto.challenge.name);
                radioButton.setTag(challengeDto.challenge.id);
                radioButton.setTextColor(Color.BLACK);
                radioButton.setButtonTintList(ColorStateList.valueOf(Color.BLACK));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins and height here are raw pixels, not dp, so they look smaller on denser
                // screens.
                layoutParams.setMargins(0, 0, 0, 48);
                layoutParams.height = 80;
                radioButton.setLayoutParams(layoutParams);
                RadioGroup radioGroup4 = this.habitRadioGroup;
                if (radioGroup4 == null) {
                    Checks.throwUninitialized("habitRadioGroup");
                    throw null;
                }
                radioGroup4.addView(radioButton);
            }
            SharedPreferences prefs = getSharedPreferences("HomeWidgetPreferences", MODE_PRIVATE);
            Checks.checkExpressionNotNull(prefs, "getSharedPreferences(...)");
            // Reads this widget's earlier choice; the key is per widget, so for example widget 42
            // reads heatmap_challenge_id_42.
            String id = prefs.getString("heatmap_challenge_id_" + this.appWidgetId, null);
            ChallengeTicks selectedChallenge = null;
            if (id != null) {
                Iterator it2 = this.challenges.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        Object next = it2.next();
                        ChallengeTicks challenge = (ChallengeTicks) next;
                        // The first challenge whose id equals the saved one wins. A saved id that
                        // is no longer in the list leaves selectedChallenge null, and control
                        // falls through to the default below.
                        if (Checks.areEqual(challenge.challenge.id, id)) {
                            selectedChallenge = challenge;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (selectedChallenge != null) {
                    this.selectedChallengeId = selectedChallenge.challenge.id;
                    // If the list index is beyond the group's children, the id is still recorded
                    // but no button is checked.
                    int index = this.challenges.indexOf(selectedChallenge);
                    if (index >= 0) {
                        RadioGroup radioGroup5 = this.habitRadioGroup;
                        if (radioGroup5 == null) {
                            Checks.throwUninitialized("habitRadioGroup");
                            throw null;
                        }
                        if (index < radioGroup5.getChildCount()) {
                            RadioGroup radioGroup6 = this.habitRadioGroup;
                            if (radioGroup6 != null) {
                                // check() takes a view id rather than a position, so the id of the
                                // child at that index is read first.
                                radioGroup6.check(radioGroup6.getChildAt(index).getId());
                                return;
                            } else {
                                Checks.throwUninitialized("habitRadioGroup");
                                throw null;
                            }
                        }
                        return;
                    }
                    return;
                }
            }
            // Reached when there is no saved id or it matched nothing. The list is non-empty at
            // this point, so first() returns its head, which becomes both the recorded selection
            // and the checked button.
            this.selectedChallengeId = ((ChallengeTicks) ListExtensions.first(this.challenges)).challenge.id;
            RadioGroup radioGroup7 = this.habitRadioGroup;
            if (radioGroup7 == null) {
                Checks.throwUninitialized("habitRadioGroup");
                throw null;
            }
            if (radioGroup7.getChildCount() > 0) {
                RadioGroup radioGroup8 = this.habitRadioGroup;
                if (radioGroup8 != null) {
                    radioGroup8.check(radioGroup8.getChildAt(0).getId());
                } else {
                    Checks.throwUninitialized("habitRadioGroup");
                    throw null;
                }
            }
        } catch (Exception e) {
            // Any exception from decoding or from building buttons ends here. Buttons added before
            // the failure stay in the group, but the group is hidden.
            Log.e("HeatMapWidgetsConfigure", "Failed to parse challenges", e);
            ((TextView) findViewById(R.id.noChallengesText)).setVisibility(View.VISIBLE);
            RadioGroup radioGroup9 = this.habitRadioGroup;
            if (radioGroup9 != null) {
                radioGroup9.setVisibility(View.GONE);
            } else {
                Checks.throwUninitialized("habitRadioGroup");
                throw null;
            }
        }
    }
}
