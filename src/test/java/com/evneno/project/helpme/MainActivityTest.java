/*
 * Tests the launcher's login against ann as registered at the backend, plus the two buttons that
 * only open other screens.
 */
package com.evneno.project.helpme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    private MainActivity loginAs(String email, String password) throws Exception {
        registerAnn();
        return logIn(email, password);
    }

    @Test
    public void registeredUserLogsInToTheHomePage() throws Exception {
        Intent home = next(loginAs("Ann@college.edu ", "secret"));

        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("ann@college.edu", home.getStringExtra("username"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldToastsAndOpensNothing() throws Exception {
        MainActivity main = loginAs("ann@college.edu", "wrong");
        assertEquals("Invalid email or password", toast());
        assertNull(next(main));

        // A blank password is caught before any request, so this toast comes from the screen
        // itself.
        type(main, R.id.password_id, "");
        click(main, R.id.login_id);
        assertEquals("Please enter your Email and Password", toast());
        assertNull(next(main));
    }

    @Test
    public void registerAndForgotPasswordOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.register_id);
        assertEquals(RegisterActivity.class.getName(), next(main).getComponent().getClassName());
        // next consumed the first intent, so this check sees only the second click's.
        click(main, R.id.forgetpass_id);
        assertEquals(Forgetpass.class.getName(), next(main).getComponent().getClassName());
    }
}
