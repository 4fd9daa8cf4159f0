/*
 * Checks CSchallengeActivity as opened from a signed-in HomeScreen. It verifies that START is
 * loaded in the WebView and shown in the address field, and that a JavaScript interface named
 * "app" is present only while the page is on challenge.example, matched regardless of case as the
 * CHALLENGE.example step shows. The back and next buttons must walk the WebView's history. A load
 * error must switch to the asset error page. With no network, the activity must finish at launch,
 * and later link clicks must only show a toast.
 */
package com.ixbevo.polymathapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CSchallengeActivityTest {

    static final String START = "https://challenge.example/?session=a%40b.example";

    /**
     * Goes through HomeScreen's Csbtn so that the intent carries the extras HomeScreen really
     * sets, with Username "alice".
     */
    static CSchallengeActivity open() {
        HomeScreen home = HomeScreenTest.signedIn();
        home.findViewById(R.id.Csbtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CSchallengeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("alice", intent.getStringExtra("Username"));
        return Robolectric.buildActivity(CSchallengeActivity.class, intent).setup().get();
    }

    /**
     * A null active network makes the activity's connectivity checks see no connection. This lasts
     * until the test ends.
     */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void homeOpensTheChallengeWithTheBridge() {
        CSchallengeActivity cs = open();
        ShadowWebView web = shadowOf((WebView) cs.findViewById(R.id.webView1));
        assertEquals(START, web.getLastLoadedUrl());
        assertEquals(START, ((TextView) cs.findViewById(R.id.url_address)).getText().toString());
        assertNotNull(web.getJavascriptInterface("app"));
    }

    @Test
    public void linksMoveTheBridgeAndTheButtonsTheHistory() {
        CSchallengeActivity cs = open();
        WebView view = cs.findViewById(R.id.webView1);
        ShadowWebView web = shadowOf(view);
        // ShadowWebView does not record history by itself. Each load is pushed by hand, and
        // shouldOverrideUrlLoading is called directly to stand for a link click.
        web.pushEntryToHistory(START);
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page");
        web.pushEntryToHistory("https://elsewhere.example/page");
        assertEquals("https://elsewhere.example/page", web.getLastLoadedUrl());
        // Leaving the challenge host removes the "app" interface, and returning to it adds the
        // interface back.
        assertNull(web.getJavascriptInterface("app"));
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://CHALLENGE.example/next");
        web.pushEntryToHistory("https://CHALLENGE.example/next");
        assertNotNull(web.getJavascriptInterface("app"));

        // Two back clicks from the third history entry land on the first entry, START.
        cs.findViewById(R.id.go_back_btn).performClick();
        cs.findViewById(R.id.go_back_btn).performClick();
        assertEquals(START, view.getUrl());
        cs.findViewById(R.id.go_next_btn).performClick();
        assertEquals("https://elsewhere.example/page", view.getUrl());
        cs.findViewById(R.id.go_next_btn).performClick();
        assertEquals("https://CHALLENGE.example/next", view.getUrl());

        // Error code -2 for the challenge page makes the client load the bundled error page.
        web.getWebViewClient().onReceivedError(view, -2, "net::ERR_FAILED", "https://challenge.example/next");
        assertEquals("file:///android_asset/errorPage.html", web.getLastLoadedUrl());

        offline();
        // While offline, a link click must not load its URL: the last loaded URL stays the error
        // page and only the toast appears.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://challenge.example/other");
        assertEquals("No internet service, please connect WiFi", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/errorPage.html", web.getLastLoadedUrl());
    }

    @Test
    public void offlineAtLaunchFinishes() {
        offline();
        CSchallengeActivity cs = open();
        assertTrue(cs.isFinishing());
        assertNull(shadowOf((WebView) cs.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertFalse(ShadowToast.shownToastCount() == 0);
    }
}
