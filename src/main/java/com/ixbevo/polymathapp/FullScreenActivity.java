/*
 * Plays one bundled HTML puzzle full screen. onCreate sets immersive system UI flags and reads the
 * "Link" extra. It then builds a WebView that zooms out to fit wide pages and maps the link key to
 * one asset file through a chain of string comparisons. Links followed inside the page load in the
 * same WebView, except a URL containing "?closeGame", which finishes the activity and returns to
 * the caller. The WebView becomes the content view only after its load has started.
 */
package com.ixbevo.polymathapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FullScreenActivity extends AppCompatActivity {

    /**
     * Created in code rather than inflated from a layout, and used as the activity's whole content
     * view.
     */
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The immersive flag exists from KitKat on; on older devices the system bars stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FULLSCREEN and HIDE_NAVIGATION hide the status and navigation bars. The LAYOUT flags
            // lay the content out as if the bars were hidden, so it does not shift when they come
            // back. IMMERSIVE keeps the bars hidden until the user swipes in from an edge.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        // When the extra is absent, link is null and the first equals call below throws a
        // NullPointerException. The catch block logs it and the screen stays blank.
        String link = intent.getStringExtra("Link");

        webview = new WebView(this);
        // A 1 percent initial scale combined with overview mode and a wide viewport makes the
        // WebView zoom out, so the full page width fits the screen.
        webview.setInitialScale(1);

        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = webview.getSettings();
        // Scripts in the pages can run, but no JavaScript bridge object is added here, unlike on
        // the challenge screen.
        webSettings.setJavaScriptEnabled(true);


        try {
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // The test matches anywhere in the URL, so for example figame.html?closeGame
                    // ends the activity. Both branches return true, so the WebView never loads a
                    // link on its own.
                    if (url.contains("?closeGame")) {
                        finish();
                    } else
                        view.loadUrl(url);
                    return true;
                }
            });


            // Each key loads exactly one asset. A key that matches none of the branches starts no
            // load and leaves an empty WebView.
            if (link.equals("nim1")) {
                webview.loadUrl("file:///android_asset/ff/nim/Q1/figame.html");
            }

           else if (link.equals("nim2")) {
                webview.loadUrl("file:///android_asset/ff/nim/Q2/figame.html");
            }

           else if (link.equals("nim3")) {
                webview.loadUrl("file:///android_asset/ff/nim/Q3/figame.html");
            }

           else if (link.equals("toh1")) {
                webview.loadUrl("file:///android_asset/toh/tQ1/Q1.html");
            }
           else if (link.equals("toh2")) {
                webview.loadUrl("file:///android_asset/toh/tQ2/Q2.html");
            }
           else if (link.equals("toh3")) {
                webview.loadUrl("file:///android_asset/toh/tQ3/Q3.html");
            }
           else if (link.equals("toh4")) {
                webview.loadUrl("file:///android_asset/toh/tQ4/Q4.html");
            }
            else if (link.equals("toh5")) {
                webview.loadUrl("file:///android_asset/toh/tQ5/Q5.html");
            }
           else if (link.equals("toh8")) {
                webview.loadUrl("file:///android_asset/toh/newTQ8a/Q1.html");
            }
           else if (link.equals("toh9")) {
                webview.loadUrl("file:///android_asset/toh/newTQ8b/Q2.html");
            }
           else if (link.equals("toh10")) {
                webview.loadUrl("file:///android_asset/toh/newTQ8c/Q3.html");
            }
           else if (link.equals("toh11")) {
                webview.loadUrl("file:///android_asset/toh/newTQ8d/Q4.html");
            }

           else if (link.equals("cc1")) {
                webview.loadUrl("file:///android_asset/cc/ccQ1/crisscross.html");
            }
           else if (link.equals("cc2")) {
                webview.loadUrl("file:///android_asset/cc/ccQ2/crisscross.html");
            }
           else if (link.equals("cc3")) {
                webview.loadUrl("file:///android_asset/cc/ccQ3/crisscross.html");
            }
           else if (link.equals("cc4")) {
                webview.loadUrl("file:///android_asset/cc/ccQ4/crisscross.html");
            }

           else if (link.equals("bi1")){
                // The bridg-it group has a single key and page.
                webview.loadUrl("file:///android_asset/bi/bridgIt/bridgIt.html");
            }

           else if (link.equals("ct1")) {
                // All six color triangle keys share one folder and differ only in file name,
                // unlike most other groups, which use one folder per question.
                webview.loadUrl("file:///android_asset/ct/ColorTriangle/ctQ1.html");
            }
           else if (link.equals("ct2")) {
                webview.loadUrl("file:///android_asset/ct/ColorTriangle/ctQ2.html");
            }
           else if (link.equals("ct3")) {
                webview.loadUrl("file:///android_asset/ct/ColorTriangle/ctQ3.html");
            }
           else if (link.equals("ct4")) {
                webview.loadUrl("file:///android_asset/ct/ColorTriangle/ctQ4.html");
            }
           else if (link.equals("ct5")) {
                webview.loadUrl("file:///android_asset/ct/ColorTriangle/ctQ5.html");
            }
           else if (link.equals("ct6")) {
                webview.loadUrl("file:///android_asset/ct/ColorTriangle/ctQ6.html");
            }

           else if (link.equals("ms1")) {
                // For magic square keys, the number in ms1 to ms6 matches the Q folder and the
                // file name.
                webview.loadUrl("file:///android_asset/ms/MagicSquare/Q1/msQ1.html");
            }
           else if (link.equals("ms2")) {
                webview.loadUrl("file:///android_asset/ms/MagicSquare/Q2/msQ2.html");
            }
           else if (link.equals("ms3")) {
                webview.loadUrl("file:///android_asset/ms/MagicSquare/Q3/msQ3.html");
            }
           else if (link.equals("ms4")) {
                webview.loadUrl("file:///android_asset/ms/MagicSquare/Q4/msQ4.html");
            }
           else if (link.equals("ms5")) {
                webview.loadUrl("file:///android_asset/ms/MagicSquare/Q5/msQ5.html");
            }
           else if (link.equals("ms6")) {
                webview.loadUrl("file:///android_asset/ms/MagicSquare/Q6/msQ6.html");
            }

           else if (link.equals("am1")) {
                webview.loadUrl("file:///android_asset/am/AlgebraMaze/Q1/amQ1.html");
            }
           else if (link.equals("am2")) {
                webview.loadUrl("file:///android_asset/am/AlgebraMaze/Q2/amQ2.html");
            }
           else if (link.equals("am3")) {
                webview.loadUrl("file:///android_asset/am/AlgebraMaze/Q3/amQ3.html");
            }

           else if (link.equals("yd1")) {
                webview.loadUrl("file:///android_asset/yd/YoungDiagrams/Q1/ydQ1.html");
            }
           else if (link.equals("yd2")) {
                webview.loadUrl("file:///android_asset/yd/YoungDiagrams/Q2/ydQ2.html");
            }
           else if (link.equals("yd3")) {
                // yd3 to yd6 load the Q4a to Q4d pages, so the key number does not match the
                // folder from this key on.
                webview.loadUrl("file:///android_asset/yd/YoungDiagrams/Q4a/ydQ4a.html");
            }
           else if (link.equals("yd4")) {
                webview.loadUrl("file:///android_asset/yd/YoungDiagrams/Q4b/ydQ4b.html");
            }
           else if (link.equals("yd5")) {
                webview.loadUrl("file:///android_asset/yd/YoungDiagrams/Q4c/ydQ4c.html");
            }
           else if (link.equals("yd6")) {
                webview.loadUrl("file:///android_asset/yd/YoungDiagrams/Q4d/ydQ4d.html");
            }

           else if (link.equals("cb1")) {
                // The two birthday-puzzle keys map to Q1 and Q2 of the same folder.
                webview.loadUrl("file:///android_asset/cb/CherylsBirthday/Q1/cbQ1.html");
            }
           else if (link.equals("cb2")) {
                webview.loadUrl("file:///android_asset/cb/CherylsBirthday/Q2/cbQ2.html");
            }

           else if (link.equals("ag1")) {
                // Algebra game keys ag1 to ag12 map one-to-one onto folders Q1 to Q12.
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q1/agQ1.html");
            }
           else if (link.equals("ag2")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q2/agQ2.html");
            }
           else if (link.equals("ag3")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q3/agQ3.html");
            }
           else if (link.equals("ag4")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q4/agQ4.html");
            }
           else if (link.equals("ag5")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q5/agQ5.html");
            }
           else if (link.equals("ag6")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q6/agQ6.html");
            }
           else if (link.equals("ag7")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q7/agQ7.html");
            }
           else if (link.equals("ag8")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q8/agQ8.html");
            }
           else if (link.equals("ag9")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q9/agQ9.html");
            }
           else if (link.equals("ag10")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q10/agQ10.html");
            }
           else if (link.equals("ag11")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q11/agQ11.html");
            }
           else if (link.equals("ag12")) {
                webview.loadUrl("file:///android_asset/ag/AlgebraGame/Q12/agQ12.html");
            }

        } catch (Exception e) {
            // Any exception in the setup above, including a null link, is only logged, and
            // onCreate goes on to set the content view.
            e.printStackTrace();
        }
        // The load was started before the WebView was attached to the window; it goes on once the
        // view becomes the screen's content.
        setContentView(webview);

    }
}
