/*
 * Drives registration and password recovery end to end, against a fresh in-memory backend for each
 * test. Each test reaches RegisterActivity or Forgetpass by clicking its launcher button and fills
 * the fields with the shared helpers. It then checks the toast or field error that each click
 * leaves. The OTP is read back from the activity rather than from mail.
 */
package com.evneno.project.helpme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Register with an e-mailed OTP, and a forgotten password, each from the launcher's button.
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
    /**
     * Robolectric records the activity a click starts but does not launch it, so the screen is
     * built here from the recorded intent.
     */
    private static <T extends android.app.Activity> T open(int button, Class<T> screen) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, button);
        return Robolectric.buildActivity(screen, next(main)).setup().get();
    }

    private static RegisterActivity fillRegistration(String email, String password, String confirm, String phone) {
        RegisterActivity reg = open(R.id.register_id, RegisterActivity.class);
        type(reg, R.id.fullname1id, "Ann Lee");
        type(reg, R.id.college1id, "City College");
        type(reg, R.id.department1id, "Physics");
        type(reg, R.id.year1id, "2");
        type(reg, R.id.email1id, email);
        type(reg, R.id.pass1id, password);
        type(reg, R.id.cpass1id, confirm);
        type(reg, R.id.phone1id, phone);
        return reg;
    }

    /**
     * The backend only prints its mail, so the test types back reg.server_otp as the code the user
     * would have received. It returns the trimmed toast left by the sign-up click.
     */
    private static String signUpWithMailedOtp(RegisterActivity reg) {
        click(reg, R.id.generateOtp);
        assertEquals("Please check your email", toast());
        type(reg, R.id.otp, reg.server_otp);
        click(reg, R.id.signupid);
        return toast().trim();
    }

    @Test
    public void registerWithTheMailedOtpThenLogIn() throws Exception {
        RegisterActivity reg = fillRegistration("ann@college.edu", "secret", "secret", "9876543210");
        assertEquals("Registered successfully", signUpWithMailedOtp(reg));

        MainActivity main = logIn("ann@college.edu", "secret");
        assertEquals(HomePageActivity.class.getName(), next(main).getComponent().getClassName());

        // A second sign-up with the same e-mail is refused, even with another password, because
        // the backend keys users by e-mail.
        assertEquals("Email already registered",
                signUpWithMailedOtp(fillRegistration("ann@college.edu", "other", "other", "9876543210")));
    }

    @Test
    public void registrationChecksTheFieldsAndTheOtp() throws Exception {
        // Each step fixes the previous fault and breaks the next rule, so each click shows a
        // single message. The faults run in turn: a blank e-mail, a malformed one, a five-digit
        // phone, mismatched passwords and a wrong OTP.
        RegisterActivity reg = fillRegistration("", "secret", "secret", "9876543210");
        click(reg, R.id.generateOtp);
        assertEquals("Sorry Email fiels is empty", toast());
        click(reg, R.id.signupid);
        assertEquals("please fill all fields", toast());

        type(reg, R.id.email1id, "ann@college");
        click(reg, R.id.signupid);
        assertEquals("invalid email address", ((EditText) reg.findViewById(R.id.email1id)).getError().toString());

        type(reg, R.id.email1id, "ann@college.edu");
        type(reg, R.id.phone1id, "98765");
        click(reg, R.id.signupid);
        assertEquals("please enter 10 digits only", ((EditText) reg.findViewById(R.id.phone1id)).getError().toString());

        type(reg, R.id.phone1id, "9876543210");
        type(reg, R.id.cpass1id, "secrets");
        click(reg, R.id.signupid);
        assertEquals("password & confirmPassword are not same", toast());

        type(reg, R.id.cpass1id, "secret");
        click(reg, R.id.generateOtp);
        // Prefixing a digit makes the typed code one character longer, so it can never equal the
        // one the server sent.
        type(reg, R.id.otp, "1" + reg.server_otp);
        click(reg, R.id.signupid);
        assertEquals("Please check the OTP", toast());
        // The login page refuses ann, which shows that the rejected sign-ups never reached the
        // registration page.
        assertEquals("Invalid email or password", call("login.php?email=ann%40college.edu&password=secret"));
    }

    @Test
    public void failedRequestsAreToastedAsErrors() {
        RegisterActivity reg = fillRegistration("ann@college.edu", "secret", "secret", "9876543210");
        // The OTP is fetched and typed while the backend is up, so the later sign-up click gets
        // past the OTP check to its request.
        click(reg, R.id.generateOtp);
        type(reg, R.id.otp, reg.server_otp);
        // With the backend stopped, every request below is refused. Each task runs on the paused
        // worker, which click drains.
        failRequestsOnAWorker();
        click(reg, R.id.generateOtp);
        assertTrue(toast(), toast().startsWith("Eror java.net.ConnectException"));
        click(reg, R.id.signupid);
        assertTrue(toast(), toast().startsWith("Eror java.net.ConnectException"));

        Forgetpass forget = open(R.id.forgetpass_id, Forgetpass.class);
        type(forget, R.id.forgetpass_email_id, "ann@college.edu");
        click(forget, R.id.forgetpass_sendmail_id);
        assertTrue(toast(), toast().startsWith("Eror java.net.ConnectException"));
    }

    @Test
    public void showTogglesThePassword() {
        assertShowToggles(open(R.id.register_id, RegisterActivity.class), R.id.showpass, R.id.pass1id);
    }

    @Test
    public void forgottenPasswordIsMailedToRegisteredEmailsOnly() throws Exception {
        // ann is registered directly at the backend, so this test does not depend on the sign-up
        // screen.
        registerAnn();
        Forgetpass forget = open(R.id.forgetpass_id, Forgetpass.class);
        click(forget, R.id.forgetpass_sendmail_id);
        assertEquals("Please Enter your registered Email", toast());

        type(forget, R.id.forgetpass_email_id, "ann@college.edu");
        click(forget, R.id.forgetpass_sendmail_id);
        assertEquals("Your password has been sent to ann@college.edu", toast());

        type(forget, R.id.forgetpass_email_id, "bob@college.edu");
        click(forget, R.id.forgetpass_sendmail_id);
        assertEquals("Email is not registered", toast());
    }
}
