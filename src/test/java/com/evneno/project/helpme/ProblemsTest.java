/*
 * Exercises the three home tabs and the screens they open, with a fresh backend per test so P_ids
 * restart: bob's problem gets 1 and ann's first post gets 2. Helpers type into the tabs' views
 * through the activity, fire the list's refresh, render list rows and reach the third tab. Each
 * test asserts on a toast, a field error, a started intent, or the backend's data read back with
 * call.
 */
package com.evneno.project.helpme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// Post, browse and refresh, details and call, my problems, edit and update, delete, offline;
// each after logging in on the launcher as ann, with bob's problem (P_id 1) already at the backend.
@RunWith(RobolectricTestRunner.class)
public class ProblemsTest extends AppTestBase {
    private HomePageActivity home;

    @Before
    public void logInAsAnn() throws Exception {
        call("reg.php?fullname1=bob&e1=bob%40college.edu&pass1=pw&phone1=1234567890");
        call("postdata.php?username=bob%40college.edu&problem1=bobs+problem&cost1=20");
        registerAnn();
        // Home is built from the intent the login click started, so HomePageActivity.email holds
        // ann's address.
        home = Robolectric.buildActivity(HomePageActivity.class, next(logIn("ann@college.edu", "secret"))).setup().get();
    }

    private String post(String problem, String cost) {
        type(home, R.id.problemid, problem);
        type(home, R.id.cost_Id, cost);
        click(home, R.id.postid);
        return toast().trim();
    }

    /**
     * Calls the listener that SwipeRefreshLayout keeps in its private mListener field, as a swipe
     * would. This relies on that field name inside the support library.
     */
    private void refresh() {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private String row(int position, int column) {
        ListView list = home.findViewById(R.id.LV_problems);
        // Asks the adapter to build the row's view and reads one TextView from it, so the row need
        // not be on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(column)).getText().toString();
    }

    private void tab3(String pid, String password, int button) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling lets the pager attach the third page's fragment, whose fields are typed into
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        type(home, R.id.HL_et_pid, pid);
        type(home, R.id.HL_et_passwordid, password);
        click(home, button);
    }

    @Test
    public void postedProblemShowsInTheHelpListAfterRefresh() throws Exception {
        assertEquals(1, ((ListView) home.findViewById(R.id.LV_problems)).getCount());
        assertEquals("Problem posted with P_id 2", post("Integration by parts", "50"));

        refresh();
        assertEquals("2", row(1, R.id.TV_pid));
        // Typed as "Integration by parts" but listed in lower case, so posting lower-cases the
        // problem text.
        assertEquals("integration by parts", row(1, R.id.TV_problemid));
        assertEquals("50", row(1, R.id.TV_costid));
        assertEquals("bobs problem", row(0, R.id.TV_problemid));

        // A hundred more posts take P_ids 3 to 102, so after refresh the list must hold all 102
        // rows; the last, at position 101, is P_id 102.
        for (int i = 0; i < 100; i++) {
            call("postdata.php?username=bob%40college.edu&problem1=optics&cost1=30");
        }
        refresh();
        assertEquals("102", row(101, R.id.TV_pid));
    }

    @Test
    public void postNeedsBothFieldsAndClearEmptiesThem() throws Exception {
        type(home, R.id.cost_Id, "50");
        click(home, R.id.postid);
        assertEquals("cant register..fill all fields", ((EditText) home.findViewById(R.id.problemid)).getError().toString());

        type(home, R.id.problemid, "Optics");
        click(home, R.id.clearid);
        assertEquals("", ((EditText) home.findViewById(R.id.problemid)).getText().toString());
        assertEquals("", ((EditText) home.findViewById(R.id.cost_Id)).getText().toString());
        // The clear click sent nothing, since no P_id 2 exists at the backend.
        assertFalse(call("getdata.php").contains("\"P_id\":\"2\""));
    }

    @Test
    public void rowOpensItsDetailsAndCallsThePoster() {
        ListView list = home.findViewById(R.id.LV_problems);
        // Row 0 is bob's problem; the click starts Info with its details.
        list.performItemClick(null, 0, 0);
        Info info = Robolectric.buildActivity(Info.class, next(home)).setup().get();
        assertEquals("bob", ((TextView) info.findViewById(R.id.info_nameid)).getText().toString());
        assertEquals("bobs problem", ((TextView) info.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("20", ((TextView) info.findViewById(R.id.info_costid)).getText().toString());

        // On Info, UP_updateid dials the poster's number, bob's 1234567890 from registration.
        click(info, R.id.UP_updateid);
        Intent dial = next(info);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1234567890", dial.getDataString());

        // This Info gets only a five-digit "mobno" extra, so the click must start nothing and mark
        // the field instead.
        Info shortNumber = Robolectric.buildActivity(Info.class, new Intent().putExtra("mobno", "12345")).setup().get();
        click(shortNumber, R.id.UP_updateid);
        assertNull(next(shortNumber));
        assertEquals("please enter only 10 digits", ((TextView) shortNumber.findViewById(R.id.mobid)).getError().toString());
    }

    @Test
    public void myProblemsListsOnlyTheUsersOwn() {
        post("Optics", "30");
        // P_id and password are left empty because the my-problems button needs neither.
        tab3("", "", R.id.HL_bt_myproid);
        My_problems_list mine = Robolectric.buildActivity(My_problems_list.class, next(home)).setup().get();
        ListView list = mine.findViewById(R.id.MYLV_problems);
        // Only ann's post is listed; bob's P_id 1 is left out.
        assertEquals(1, list.getCount());
        assertEquals("optics", ((entries) list.getAdapter().getItem(0)).getProblem());
    }

    @Test
    public void editWithThePostersPasswordThenUpdate() throws Exception {
        post("Optics", "30");
        tab3("2", "secret", R.id.HL_bt_epid);
        Update_problems update = Robolectric.buildActivity(Update_problems.class, next(home)).setup().get();
        assertEquals("2", ((TextView) update.findViewById(R.id.UPS_pid)).getText().toString());
        assertEquals("optics", ((EditText) update.findViewById(R.id.UPS_problemid)).getText().toString());
        assertEquals("30", ((EditText) update.findViewById(R.id.UPS_cost_id)).getText().toString());

        type(update, R.id.UPS_problemid, "Wave optics");
        click(update, R.id.UPS_updateid);
        assertEquals("Problem 2 updated", toast().trim());
        // The stored text keeps the case typed on the update screen, unlike a new post.
        assertTrue(call("getdata.php").contains("\"problem\":\"Wave optics\",\"cost\":\"30\""));
    }

    @Test
    public void failedRequestsAreToastedAndOpenNothing() throws Exception {
        post("Optics", "30");
        tab3("2", "secret", R.id.HL_bt_epid);
        Update_problems update = Robolectric.buildActivity(Update_problems.class, next(home)).setup().get();
        failRequestsOnAWorker();
        // Each click below hits the stopped backend; the update and post toasts start with the
        // task's "Eror" text.
        click(update, R.id.UPS_updateid);
        assertTrue(toast(), toast().startsWith("Eror java.net.ConnectException"));
        assertTrue(post("Optics", "30").startsWith("Eror java.net.ConnectException"));
        tab3("2", "secret", R.id.HL_bt_epid);
        // The edit button reports a failed request as invalid input and opens no screen.
        assertEquals("Sorry invalid input data", toast());
        assertNull(next(home));

        // This is a new home activity built from the same intent; its refresh reports the failure
        // with an "Error12" prefix.
        home = Robolectric.buildActivity(HomePageActivity.class, home.getIntent()).setup().get();
        refresh();
        assertTrue(toast(), toast().startsWith("Error12 java.net.ConnectException"));
    }

    @Test
    public void deleteWithThePostersPassword() throws Exception {
        post("Optics", "30");
        tab3("2", "secret", R.id.HL_bt_dpid);
        assertEquals("Problem 2 deleted", toast().trim());
        assertFalse(call("getdata.php").contains("optics"));
    }

    @Test
    public void editAndDeleteRefuseWrongOrMissingInput() throws Exception {
        // P_id 1 is bob's, so ann's password fails. Edit shows its own message, while delete
        // passes on the backend's reply.
        tab3("1", "secret", R.id.HL_bt_epid);
        assertEquals("Sorry invalid input data", toast());
        assertNull(next(home));
        tab3("1", "secret", R.id.HL_bt_dpid);
        assertEquals("Invalid P_id or password", toast().trim());
        // A blank field on either side is refused before any request.
        tab3("1", "", R.id.HL_bt_dpid);
        assertEquals("Sorry P_id & Password both are required", toast());
        tab3("", "pw", R.id.HL_bt_epid);
        assertEquals("Sorry P_id & Password both are required", toast());
        // None of the refused attempts removed bob's problem.
        assertTrue(call("getdata.php").contains("bobs problem"));

        assertShowToggles(home, R.id.showpass1, R.id.HL_et_passwordid);
    }

    @Test
    public void offlineActionsToastAndSendNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, each screen's check fails before anything is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Post and registration use the lower-case "no internet connection"; the other screens
        // capitalise it.
        assertEquals("no internet connection", post("Optics", "30"));
        refresh();
        assertEquals("No internet connection", toast());
        for (int button : new int[] {R.id.HL_bt_myproid, R.id.HL_bt_epid, R.id.HL_bt_dpid}) {
            tab3("1", "pw", button);
            assertEquals("No internet connection", toast());
        }
        assertNull(next(home));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.login_id);
        assertEquals("No internet connection", toast());
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        click(reg, R.id.signupid);
        assertEquals("no internet connection", toast());

        // Read straight from the backend: bob's problem is there and no offline post arrived.
        String problems = call("getdata.php");
        assertTrue(problems.contains("bobs problem"));
        assertFalse(problems.contains("optics"));
    }
}
