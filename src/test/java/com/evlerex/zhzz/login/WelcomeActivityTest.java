package com.evlerex.zhzz.login;

import com.evlerex.zhzz.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts at its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void withoutCachedTokenOpensLogin() throws Exception {
        TestSupport.grantAllPermissions();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.nextStartedActivity(LoginActivity.class);
    }
}
