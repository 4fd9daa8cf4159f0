/*
 * Hosts one bundled HTML puzzle in a full-screen WebView and connects page events to native UI.
 * The puzzle is chosen by the "Problem" extra. Page alert() calls are caught and matched by exact
 * message text to styled dialogs, whose buttons call JavaScript functions back in the page. Link
 * navigation is filtered so that special URL fragments close the screen, append the username to
 * server URLs, open store listings or send PDFs through an online viewer. Scores are kept in this
 * activity's private SharedPreferences under keys such as "agScore". addScores and finishedQ write
 * there, and the ?closeGame branch reads those keys back into the result Intent.
 */
package com.ixbevo.polymathapp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SweetAlert.SweetAlertDialog;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class QuestionsScreen extends AppCompatActivity{

    /**
     * Used only to reach the app's assets when loading the font.
     */
    final Context mContext = this;
    /**
     * Loaded once in onCreate and applied to every PrettyDialog this screen shows.
     */
    Typeface face;
    /**
     * Both come from the launching Intent's extras, so the Intent must carry "Username" and
     * "Problem" or onCreate cannot proceed.
     */
    String username, problem;
    /**
     * Shared by addScores, finishedQ, checkFinishedQ and the ?closeGame branch, so values written
     * through one are read by the others.
     */
    SharedPreferences sharedPref;
    /**
     * One editor is created in onCreate and reused; every write through it is committed straight
     * away.
     */
    SharedPreferences.Editor editor;
    private WebView webview;

    /**
     * Becomes true only after a load error, and only then does the back key close the screen.
     */
    boolean canGoBack = false;

    /**
     * Suppresses the lint warning raised by exposing a Java object to page JavaScript.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        face = Typeface.createFromAsset(mContext.getAssets(), "fonts/work_sans_medium.ttf");
        Bundle b = getIntent().getExtras();
        username = b.getString("Username");
        problem = b.getString("Problem");

        // getPreferences keeps a preferences file tied to this activity class, so these scores are
        // separate from the app's other preference files.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        //webview
        webview = new WebView(this);

        webview.getSettings().setJavaScriptEnabled(true);
        // Page scripts can reach this object under the global name "app".
        webview.addJavascriptInterface(new WebViewJavaScriptInterface(this), "app");
        webview.setWebChromeClient(new WebChromeClient());


        // Any exception while configuring or loading is printed, and the WebView is still set as
        // the content view below.
        try {
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                    // The comparison is exact and case-sensitive, so "correct" or "Correct!" falls
                    // through to the plain confirm branch.
                    if(message.equals("Try Again!")){
                        showTryAgainDialog(result);
                    }else if(message.equals("Correct")){
                        showCorrectDialog(result);
                    }else if(message.equals("Please login to continue")){
                        showLoginContinueDialog(result);
                    }else if(message.equals("CorrectEnd")){
                        showCorrectEndDialog(result);
                    }else{
                        // Unrecognised alerts get no dialog and are confirmed at once, so the
                        // page's alert() returns immediately.
                        result.confirm();
                    }


                    Log.d("message", message);

                    // Returning true tells the WebView the alert is handled here, so no system
                    // alert appears. The JsResult must therefore be confirmed on every path, or
                    // the page script stays blocked.
                    return true;
                }
            });


            webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // This is tested before every other rule, so a URL that contains "?closeGame"
                    // closes the screen even if it also matches a later rule.
                    if(url.contains("?closeGame")){
                        // Keys never written read as 0, so a game not yet played reports a score
                        // of 0.
                        int agScore, amScore, ccScore, tohScore, msScore, bcScore, biScore, ctScore, enScore, ngScore, ydScore, ffScore, cbScore;
                        agScore=sharedPref.getInt("agScore", 0);
                        amScore=sharedPref.getInt("amScore", 0);
                        bcScore=sharedPref.getInt("bcScore", 0);
                        biScore=sharedPref.getInt("biScore", 0);
                        ccScore=sharedPref.getInt("ccScore", 0);
                        ctScore=sharedPref.getInt("ctScore", 0);
                        enScore=sharedPref.getInt("enScore", 0);
                        ffScore=sharedPref.getInt("ffScore", 0);
                        ngScore=sharedPref.getInt("ngScore", 0);
                        tohScore=sharedPref.getInt("tohScore", 0);
                        msScore=sharedPref.getInt("msScore", 0);
                        ydScore=sharedPref.getInt("ydScore", 0);
                        cbScore=sharedPref.getInt("cbScore", 0);

                        // Scores are sent as decimal strings, so a stored 7 arrives as the extra
                        // "7" and the caller must read them with getStringExtra.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("agScore", agScore+"");
                        returnIntent.putExtra("amScore", amScore+"");
                        returnIntent.putExtra("bcScore", bcScore+"");
                        returnIntent.putExtra("biScore", biScore+"");
                        returnIntent.putExtra("ccScore", ccScore+"");
                        returnIntent.putExtra("ctScore", ctScore+"");
                        returnIntent.putExtra("enScore", enScore+"");
                        returnIntent.putExtra("ffScore", ffScore+"");
                        returnIntent.putExtra("ngScore", ngScore+"");
                        returnIntent.putExtra("tohScore", tohScore+"");
                        returnIntent.putExtra("msScore", msScore+"");
                        returnIntent.putExtra("ydScore", ydScore+"");
                        returnIntent.putExtra("cbScore", cbScore+"");
                        setResult(RESULT_OK,returnIntent);
                        // After finish, control reaches the return true below, so the WebView does
                        // not load this URL.
                        finish();
                    }else if(url.contains("explodingDots")) {
                        // Returning false lets the WebView load the URL itself. Because this is
                        // tested before the server rule, such URLs are loaded unchanged without
                        // the username.
                        return false;
                    }else if(url.contains("http://203.0.113.10") && !url.contains("&close")) {
                        String url_username = url+username;
                        Log.d("url:::::", url_username);
                        view.loadUrl(url_username);
                        // Server games run in landscape; spaceGoBack switches back to portrait.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        return true;
                    }
                    else if(url.contains("&close")){
                        // Goes back one step in WebView history and restores portrait, which
                        // undoes the landscape switch made when the server page opened.
                        spaceGoBack();
                    }else if(url.contains(".pdf")){
                        // The PDF address is URL-encoded so that its own "?" and "&" do not break
                        // the viewer's query string.
                        view.loadUrl("https://docs.google.com/viewer?url="+Uri.encode(url));
                    }else if(url.contains("algebragamedownload")){
                        // The market: scheme opens the store app. If no activity handles it, the
                        // catch opens the same listing as a web page instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=hk.edu.cityu.cs.ExampleDev.AlgebraGame&hl=en")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=hk.edu.cityu.cs.ExampleDev.AlgebraGame&hl=en")));
                        }
                    }else if(url.contains("algebramazedownload")){
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=hk.edu.cityu.cs.ExampleDev.AlgrebraGame")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=hk.edu.cityu.cs.ExampleDev.AlgrebraGame")));
                        }
                    }else if(url.contains("bridgitdownload")){
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.ixbevo.BridgIt")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.ixbevo.BridgIt")));
                        }
                    }else {
                        // Every other URL loads normally inside the WebView.
                        return false;
                    }
                    // Reached by every handled branch, including closeGame, "&close", PDF and the
                    // store links, so the WebView does not load the original URL itself.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Show webview
                    view.setVisibility(View.VISIBLE);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    // Set before the error page loads, so from here on a back press closes the
                    // screen instead of being ignored.
                    canGoBack = true;
                    view.loadUrl("file:///android_asset/errorPage.html");
                }
            });

            // Each problem code selects one bundled starting page. An unknown code loads nothing,
            // and the WebView stays empty.
            if(problem.equals("toh")) webview.loadUrl("file:///android_asset/toh/towerofhanoi.html");
            else if(problem.equals("en")) webview.loadUrl("file:///android_asset/en/explodingdots.html");
            else if(problem.equals("ng")) webview.loadUrl("file:///android_asset/ng/numberGameQ2.html");
            else if(problem.equals("ag")) webview.loadUrl("file:///android_asset/ag/agintro.html");
            else if(problem.equals("am")){
                webview.loadUrl("file:///android_asset/am/amintro.html");
            }else if(problem.equals("bc")) webview.loadUrl("file:///android_asset/bc/bc.html");
            else if(problem.equals("ff")) webview.loadUrl("file:///android_asset/ff/nim.html");
            else if(problem.equals("cc")) webview.loadUrl("file:///android_asset/cc/crisscross.html");
            else if(problem.equals("bi")) webview.loadUrl("file:///android_asset/bi/bridgit.html");
            else if(problem.equals("ct")) webview.loadUrl("file:///android_asset/ct/colorTriangle.html");
            else if(problem.equals("ms")) webview.loadUrl("file:///android_asset/ms/magicSquare.html");
            else if(problem.equals("yd")) webview.loadUrl("file:///android_asset/yd/ydintro.html");
            else if(problem.equals("cb")) webview.loadUrl("file:///android_asset/cb/cbintro.html");
            else if(problem.equals("fm")) webview.loadUrl("file:///android_asset/fm/fmintro.html");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try, so the WebView becomes the screen even when setup threw.
        setContentView(webview);
    }

    @Override
    public void onBackPressed() {
        // Until a load error occurs, back presses are ignored and WebView history is not walked;
        // page navigation back happens only through spaceGoBack.
        if(canGoBack) finish();
    }

    /**
     * The result is confirmed right after the dialog is shown, so the page script continues
     * without waiting for the button. The button then confirms again and dismisses the dialog.
     */
    public void showTryAgainDialog(final JsResult result)
    {
        final PrettyDialog pDialog = new PrettyDialog(this);
        pDialog.setTypeface(face)
                .setTitle("Incorrect")
                .setIcon(R.drawable.pdlg_icon_close)
                .setIconTint(R.color.pdlg_color_red)
                .addButton(
                        "Try again",					// button text
                        R.color.pdlg_color_white,		// button text color
                        R.color.pdlg_color_red,		// button background color
                        new PrettyDialogCallback() {		// button OnClick listener
                            @Override
                            public void onClick() {
                                result.confirm();
                                pDialog.dismiss();

                            }
                        }
                )
                .setAnimationEnabled(true)
                .show();
        result.confirm();
    }

    /**
     * Same pattern as the try-again dialog: the page resumes at once, and the dialog's only button
     * closes it.
     */
    public void showLoginContinueDialog(final JsResult result)
    {
        final PrettyDialog pDialog = new PrettyDialog(this);
        pDialog.setTypeface(face)
                .setTitle("Please login to continue")
                .setIcon(R.drawable.pdlg_icon_close)
                .setIconTint(R.color.pdlg_color_red)
                .addButton(
                        "OK",					// button text
                        R.color.pdlg_color_white,		// button text color
                        R.color.pdlg_color_red,		// button background color
                        new PrettyDialogCallback() {		// button OnClick listener
                            @Override
                            public void onClick() {

                                result.confirm();
                                pDialog.dismiss();

                            }
                        }
                )
                .setAnimationEnabled(true)
                .show();

        result.confirm();
    }

    /**
     * "Next" calls goNextQuestion() and "Later" calls stay() in the current page, so every page
     * that raises "Correct" must define both functions.
     */
    public void showCorrectDialog(final JsResult result)
    {
        final PrettyDialog pDialog = new PrettyDialog(this);
        pDialog.setTypeface(face)
                .setTitle("Correct")
                .setIcon(R.drawable.pdlg_icon_success)
                .setIconTint(R.color.pdlg_color_green)
                .addButton(
                        "Next",					// button text
                        R.color.pdlg_color_white,		// button text color
                        R.color.pdlg_color_green,		// button background color
                        new PrettyDialogCallback() {		// button OnClick listener
                            @Override
                            public void onClick() {

                                result.confirm();
                                pDialog.dismiss();
                                webview.loadUrl("javascript:goNextQuestion()");

                            }
                        }
                )
                .addButton(
                        "Later",					// button text
                        R.color.pdlg_color_white,		// button text color
                        R.color.pdlg_color_gray,		// button background color
                        new PrettyDialogCallback() {		// button OnClick listener
                            @Override
                            public void onClick() {

                                result.confirm();
                                pDialog.dismiss();
                                webview.loadUrl("javascript:stay()");

                            }
                        }
                )
                .setAnimationEnabled(true)

                .show();


        result.confirm();
    }

    /**
     * Used for the final question: "Menu" calls back() in the page, while "Later" only closes the
     * dialog and leaves the page where it is.
     */
    public void showCorrectEndDialog(final JsResult result)
    {
        final PrettyDialog pDialog = new PrettyDialog(this);
        pDialog.setTypeface(face)
                .setTitle("Correct")
                .setIcon(R.drawable.pdlg_icon_success)
                .setIconTint(R.color.pdlg_color_green)
                .addButton(
                        "Menu",					// button text
                        R.color.pdlg_color_white,		// button text color
                        R.color.pdlg_color_green,		// button background color
                        new PrettyDialogCallback() {		// button OnClick listener
                            @Override
                            public void onClick() {

                                result.confirm();
                                pDialog.dismiss();
                                webview.loadUrl("javascript:back()");
                            }
                        }
                )
                .addButton(
                        "Later",					// button text
                        R.color.pdlg_color_white,		// button text color
                        R.color.pdlg_color_gray,		// button background color
                        new PrettyDialogCallback() {		// button OnClick listener
                            @Override
                            public void onClick() {

                                result.confirm();
                                pDialog.dismiss();

                            }
                        }
                )
                .setAnimationEnabled(true)

                .show();


        result.confirm();
    }


    public void showFinishAllQuestions()
    {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("Congrats!");
        pDialog.setContentText("Well done!");
        pDialog.setConfirmText("Continue");
        // Not cancelable, so a back press or an outside touch does not close it.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public boolean isLoggedIn(){
        if (!username.equals(""))
            return true;
        else
            return false;
    }

    /**
     * Adds to the stored total rather than replacing it. For example, a stored 5 plus add 3
     * commits 8, and a key never written starts from 0.
     */
    public void addScores(String key, int add){
        int scores= sharedPref.getInt(key, 0);
        editor.putInt(key, scores+add);
        editor.commit();
    }

    /**
     * Overwrites the stored value rather than adding to it, unlike addScores.
     */
    public void finishedQ(String key, int finished){
        editor.putInt(key, finished);
        editor.commit();
    }

    public int checkFinishedQ(String key){
        // Returns 0 for any key never written by finishedQ.
        return sharedPref.getInt(key, 0);
    }

    public void spaceGoBack(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Goes back one step in WebView history; it does nothing when there is no previous page.
        webview.goBack();
    }

}
