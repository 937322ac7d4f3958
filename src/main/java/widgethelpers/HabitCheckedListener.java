package widgethelpers;

import android.widget.RadioGroup;

import com.elnezo.easyhabit.widgets.HeatMapWidgetsConfigureActivity;

/** Keeps the configure screen's choice: the checked button's tag is the challenge id. */
public final class HabitCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final HeatMapWidgetsConfigureActivity activity;

    public HabitCheckedListener(HeatMapWidgetsConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 arrives when the group is cleared, and the previous choice is then kept.
        if (checkedId != -1) {
            // The tag must be a String, or this throws ClassCastException.
            activity.selectedChallengeId = (String) group.findViewById(checkedId).getTag();
        }
    }
}
