package com.solrorex.fragment;

import static com.solrorex.TestDevice.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.TestDevice;
import com.solrorex.activity.LTDefaultFragmentActivity;
import com.solrorex.config.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen and the about screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    /**
     * Starts LTDefaultFragmentActivity on the screen picked by the "key_fragment_id" extra.
     * setup() takes it through create, start and resume, so its views can be found and clicked.
     */
    static LTDefaultFragmentActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LTDefaultFragmentActivity.class);
        intent.putExtra("key_fragment_id", id);
        return Robolectric.buildActivity(LTDefaultFragmentActivity.class, intent).setup().get();
    }

    /**
     * Takes the next started intent off the shadow, so each click that opens a screen needs
     * exactly one call here. The intent must target LTDefaultFragmentActivity. A missing id reads
     * as -1.
     */
    static int nextScreenId(LTDefaultFragmentActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LTDefaultFragmentActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("key_fragment_id", -1);
    }

    @Test
    public void settingsStoreShakeAndOpenFeedbackAndAbout() {
        LTDefaultFragmentActivity settings = open(3);
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.lt_tv_title)).getText().toString());

        click(settings, R.id.lt_tv_shake_control);
        assertTrue(settings.findViewById(R.id.lt_tv_shake_control).isSelected());
        assertTrue(AppPreferences.getInstance(RuntimeEnvironment.getApplication()).isNeedOpenShake());
        // The shake toggle also starts a service. It must carry remote id 3 and the enable flag
        // set to true.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(3, service.getIntExtra("key_remote_id", -1));
        assertTrue(service.getBooleanExtra("key_need_shake_enable", false));

        click(settings, R.id.lt_tv_feedback);
        assertEquals(2, nextScreenId(settings));
        click(settings, R.id.lt_tv_about_us);
        assertEquals(1, nextScreenId(settings));

        // A click on the title acts as back and finishes the screen.
        click(settings, R.id.lt_tv_title);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutGoesBack() {
        LTDefaultFragmentActivity about = open(1);
        assertEquals("About us", ((TextView) about.findViewById(R.id.lt_tv_title)).getText().toString());
        click(about, R.id.lt_tv_experience);
        assertTrue(about.isFinishing());
        // an unknown screen id closes at once
        assertTrue(open(9).isFinishing());
    }
}
