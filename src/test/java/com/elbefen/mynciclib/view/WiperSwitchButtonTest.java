/*
 * Checks that a WiperSwitchButton click flips its state and reports the new one to the change
 * listener, while setChecked changes the state without reporting it.
 */
package com.elbefen.mynciclib.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WiperSwitchButtonTest {
    @Test
    public void clickTogglesAndReportsState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WiperSwitchButton button = new WiperSwitchButton(activity);
        final List<Boolean> states = new ArrayList<>();
        button.setOnChangedListener((view, checked) -> states.add(checked));
        button.performClick();
        button.performClick();
        button.setChecked(true);
        button.performClick();
        // Traced: off to on reports true, on to off reports false, setChecked(true) adds nothing,
        // then on to off reports false.
        assertEquals("[true, false, false]", states.toString());
    }
}
