package com.draledex.lib.ui;

import static org.junit.Assert.assertNotNull;

import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    @Test
    public void startShowsLoginForm() {
        ActivityController<SplashVideoActivity> c = Robolectric.buildActivity(SplashVideoActivity.class).setup();
        TestSupport.idleUntil(() -> c.get().findViewById(R.id.login_button_mail) != null
                && c.get().findViewById(R.id.login_button_mail).isShown(), 5000);
        assertNotNull(c.get().findViewById(R.id.login_button_mail));
    }
}
