/*
 * Exercises HomeScreen's account button, topic buttons, account popup menu and sign-out dialog.
 * The signed-in state is seeded straight into the shared preferences named "HomeScreen". The
 * helpers here are shared by the other test classes: homePrefs and signedIn set up the user
 * "alice", and clickDialogButton presses a dialog button found by its label.
 */
package com.ixbevo.polymathapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The preferences file named "HomeScreen", where these tests seed and read the user, token,
     * email and topic scores.
     */
    static SharedPreferences homePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HomeScreen", Context.MODE_PRIVATE);
    }

    static HomeScreen signedIn() {
        // commit() writes synchronously, so the values are already stored when the activity is
        // built and reads them during setup.
        homePrefs().edit().putString("username", "alice").putString("token", "t0k").putString("email", "a@b.example").commit();
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /** Opens the account menu and returns its list, whose rows are the menu items. */
    static ListView openMenu(HomeScreen home) {
        home.findViewById(R.id.loginBtn).performClick();
        // The latest popup the application has shown is the account menu just opened by the click.
        // Its content view is searched because the list may be nested inside other views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return findList(popup.getContentView());
    }

    /**
     * Depth-first search that returns the first ListView found in v's tree, or null when there is
     * none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Matches rows by their adapter item's toString(). It clicks the first row equal to title,
     * passing a null view and i as both position and id, and fails with the missing title when no
     * row matches.
     */
    static void choose(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static void clickDialogButton(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches ignoring case and on a contained
        // substring. The loop then clicks the first match that is a Button.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof android.widget.Button) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Signed out, the account button shows ic_account and starts LoginActivity for result with
     * request code 0. The Ngbtn topic starts QuestionsScreen with an empty Username, Problem "ng"
     * and request code 2.
     */
    @Test
    public void signedOutAccountButtonAndTopicButtons() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ImageButton login = home.findViewById(R.id.loginBtn);
        assertEquals(R.drawable.ic_account, shadowOf(login.getDrawable()).getCreatedFromResId());
        login.performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);

        home.findViewById(R.id.Ngbtn).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(QuestionsScreen.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("", started.intent.getStringExtra("Username"));
        assertEquals("ng", started.intent.getStringExtra("Problem"));
        assertEquals(2, started.requestCode);
    }

    @Test
    public void signedInMenuOffersProfileWithTheScores() {
        // Seeded before signedIn builds the activity, so the stored ctScore of 7 is present when
        // the Profile row builds its intent.
        homePrefs().edit().putInt("ctScore", 7).commit();
        HomeScreen home = signedIn();
        ImageButton login = home.findViewById(R.id.loginBtn);
        assertEquals(R.drawable.ic_dots_vertical, shadowOf(login.getDrawable()).getCreatedFromResId());
        ListView menu = openMenu(home);
        // Signed in, the menu has exactly two rows, in this order.
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("Profile", menu.getAdapter().getItem(0).toString());
        assertEquals("Sign out", menu.getAdapter().getItem(1).toString());
        choose(menu, "Profile");
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("alice", started.intent.getStringExtra("Username"));
        assertEquals(7, started.intent.getIntExtra("ctScore", -1));
    }

    /**
     * Pressing "No" in the sign-out dialog keeps the user and the screen. Pressing "Yes" stores
     * empty strings for username, token and email instead of removing the keys, finishes this
     * HomeScreen and starts a new one.
     */
    @Test
    public void signOutYesClearsTheUserAndNoKeepsIt() {
        HomeScreen home = signedIn();
        choose(openMenu(home), "Sign out");
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickDialogButton(dialog, "No");
        assertEquals("alice", homePrefs().getString("username", null));
        assertTrue(!home.isFinishing());

        choose(openMenu(home), "Sign out");
        dialog = ShadowDialog.getLatestDialog();
        clickDialogButton(dialog, "Yes");
        assertEquals("", homePrefs().getString("username", null));
        assertEquals("", homePrefs().getString("token", null));
        assertEquals("", homePrefs().getString("email", null));
        assertTrue(home.isFinishing());
        Intent restarted = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), restarted.getComponent().getClassName());
    }
}
