/*
 * Covers QuestionsScreen, which shows a topic page in a WebView placed as the content view's first
 * child and exposes WebViewJavaScriptInterface to it under the name "app". Bridge calls record
 * finished questions and add up scores. Loading the page's URL with "?closeGame" returns the
 * scores as string extras, which HomeScreen stores as ints. Page alerts become native dialogs
 * whose buttons load javascript: URLs back into the page. A load error shows the asset error page,
 * and the bridge can open a full-screen game. A further test requires every asset literal passed
 * to loadUrl in two source files to exist.
 */
package com.ixbevo.polymathapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import java.nio.file.Files;
import java.util.ArrayList;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionsScreenTest {

    /**
     * The page loaded for Problem "toh", the topic the ToHbtn button and open() start.
     */
    static final String TOH = "file:///android_asset/toh/towerofhanoi.html";

    /**
     * The WebView is expected as the first direct child of android.R.id.content. If the screen
     * wraps it in another layout, this cast fails.
     */
    static WebView webView(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static QuestionsScreen open(String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionsScreen.class)
                .putExtra("Username", username).putExtra("Problem", "toh");
        return Robolectric.buildActivity(QuestionsScreen.class, intent).setup().get();
    }

    /**
     * Fetches the object registered under "app", the name the page script uses to reach the
     * bridge.
     */
    static WebViewJavaScriptInterface bridge(Activity a) {
        return (WebViewJavaScriptInterface) shadowOf(webView(a)).getJavascriptInterface("app");
    }

    /**
     * Starts the toh topic from a signed-in HomeScreen and marks tohQ1 finished through the
     * bridge. It adds 1 and then 2 to tohScore and closes the page. The result must hold 13 string
     * extras, "3" for tohScore and "0" for untouched topics, and HomeScreen must store 3 as an
     * int.
     */
    @Test
    public void playATopicAndHandTheScoresToHome() {
        HomeScreen home = HomeScreenTest.signedIn();
        home.findViewById(R.id.ToHbtn).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        QuestionsScreen questions = Robolectric.buildActivity(QuestionsScreen.class, started.intent).setup().get();
        WebView web = webView(questions);
        assertEquals(TOH, shadowOf(web).getLastLoadedUrl());

        WebViewJavaScriptInterface app = bridge(questions);
        assertTrue(app.ensureLogin());
        // checkFinishedQ returns 0 for a question that has not been marked, and after
        // finishedQ("tohQ1", 1) it returns 1.
        assertEquals(0, app.checkFinishedQ("tohQ1"));
        app.finishedQ("tohQ1", 1);
        app.addScores("tohScore", 1);
        app.addScores("tohScore", 2);
        assertEquals(1, app.checkFinishedQ("tohQ1"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TOH + "?closeGame");
        assertTrue(questions.isFinishing());
        Intent result = shadowOf(questions).getResultIntent();
        assertEquals(13, result.getExtras().size());
        assertEquals("3", result.getStringExtra("tohScore"));
        assertEquals("0", result.getStringExtra("cbScore"));

        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(3, HomeScreenTest.homePrefs().getInt("tohScore", -1));
        // With an empty Username the bridge's ensureLogin returns false.
        assertFalse(bridge(open("")).ensureLogin());
    }

    /** Shows the page's alert, checks the dialog's title, presses one of its buttons, returns the page's last URL. */
    static String alert(QuestionsScreen questions, String message, String title, String button) {
        // Feeds the message to the chrome client as a page alert, with a receiver that does
        // nothing. It checks that the dialog contains the title text and presses the named button.
        // The dialog must be closed afterwards, and the returned URL is the javascript: URL that
        // the button loaded.
        WebView web = webView(questions);
        shadowOf(web).getWebChromeClient().onJsAlert(web, TOH, message, new JsResult(r -> { }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(title, found.isEmpty());
        HomeScreenTest.clickDialogButton(dialog, button);
        assertFalse(dialog.isShowing());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void alertDialogsCallBackIntoThePage() {
        QuestionsScreen questions = open("alice");
        // "Correct" offers Next and Later, which load goNextQuestion() and stay() respectively.
        // "CorrectEnd" shares the Correct title, but its Menu button loads back(), like the
        // buttons of the incorrect-answer and login alerts.
        assertEquals("javascript:goNextQuestion()", alert(questions, "Correct", "Correct", "Next"));
        assertEquals("javascript:stay()", alert(questions, "Correct", "Correct", "Later"));
        assertEquals("javascript:back()", alert(questions, "CorrectEnd", "Correct", "Menu"));
        assertEquals("javascript:back()", alert(questions, "Try Again!", "Incorrect", "Try again"));
        assertEquals("javascript:back()", alert(questions, "Please login to continue", "Please login to continue", "OK"));

        boolean[] confirmed = {false};
        WebView web = webView(questions);
        // Any other message must complete the JsResult at once, which runs its receiver and sets
        // the flag.
        shadowOf(web).getWebChromeClient().onJsAlert(web, TOH, "Any other message", new JsResult(r -> confirmed[0] = true));
        assertTrue(confirmed[0]);
    }

    @Test
    public void failedLoadShowsTheErrorPageAndBackCloses() {
        QuestionsScreen questions = open("alice");
        // Back while the topic page is showing does not finish the activity; once the error page
        // has been loaded, back finishes it.
        questions.onBackPressed();
        assertFalse(questions.isFinishing());
        WebView web = webView(questions);
        // Error code -2 for the topic page switches the WebView to the asset error page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", TOH);
        assertEquals("file:///android_asset/errorPage.html", shadowOf(web).getLastLoadedUrl());
        questions.onBackPressed();
        assertTrue(questions.isFinishing());
    }

    @Test
    public void fullScreenGameOpensFromTheBridgeAndCloses() {
        QuestionsScreen questions = open("alice");
        // fullscreen("toh1") starts FullScreenActivity with Link "toh1". That activity loads
        // toh/tQ1/Q1.html, and the "?closeGame" URL finishes it.
        bridge(questions).fullscreen("toh1");
        Intent intent = shadowOf(questions).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("toh1", intent.getStringExtra("Link"));
        FullScreenActivity game = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        WebView web = webView(game);
        assertEquals("file:///android_asset/toh/tQ1/Q1.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/toh/tQ1/Q1.html?closeGame");
        assertTrue(game.isFinishing());
    }

    @Test
    public void everyPageTheScreensLoadIsInTheAssets() throws Exception {
        int pages = 0;
        for (String screen : new String[] {"QuestionsScreen", "FullScreenActivity"}) {
            Matcher m = Pattern.compile("loadUrl\\(\"file:///android_asset/([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(Paths.get("src/main/java/com/ixbevo/polymathapp/" + screen + ".java"))));
            while (m.find()) {
                RuntimeEnvironment.getApplication().getAssets().open(m.group(1)).close();
                pages++;
            }
        }
        // The exact total of 67 literals also catches a load being added or removed without the
        // test being updated.
        assertEquals(1 + 14 + 52, pages);
    }
}
