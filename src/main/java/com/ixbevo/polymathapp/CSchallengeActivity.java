/*
 * Shows the challenge web page in an embedded WebView, with a URL bar, back and forward buttons
 * and a progress bar. onCreate reads the Username and Email extras from the launching Intent and
 * appends the encoded email to the challenge address as a session parameter. It loads that address
 * if a connection check passes, and otherwise closes the activity. A custom WebViewClient
 * intercepts each link the page follows: it checks connectivity again, keeps the JavaScript object
 * named "app" only for https pages on the challenge host, and then loads the URL itself. url_real
 * is shared by the first load and the link handler.
 */
package com.ixbevo.polymathapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class CSchallengeActivity extends AppCompatActivity {

  /**
   * Base challenge address; its host is also what updateBridgeFor compares each navigation target
   * against.
   */
  private static final String CHALLENGE_URL = "https://challenge.example/";

  private WebView webview;
  private TextView txtView;
  private ProgressBar mProgressBar;
  /**
   * Holds the last address requested: first the challenge URL with the session parameter, then
   * each intercepted link, even one not loaded because the device is offline.
   */
  String url_real;
  ImageButton goNextbtn;
  ImageButton goBackbtn;
  String username;
  String email;
  SharedPreferences sharedPref;
  SharedPreferences.Editor editor;
  /**
   * Final reference to the activity so the anonymous WebViewClient can pass it to the connectivity
   * check.
   */
  final Context mContext = this;

  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cschallenge);

        final CookieManager mCookieManager = CookieManager.getInstance();
        // Before Lollipop, CookieSyncManager has to be created before cookies are used; from
        // Lollipop on, CookieManager handles syncing on its own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //do pre Lollipop stuff - create CookieSyncManager
            CookieSyncManager.createInstance(CSchallengeActivity.this);
        }
        mCookieManager.setAcceptCookie(true);

        webview= findViewById(R.id.webView1);
        txtView = findViewById(R.id.url_address);
        mProgressBar = findViewById(R.id.pb);
        Toolbar myToolbar = findViewById(R.id.url_bar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        goBackbtn = findViewById(R.id.go_back_btn);
        goNextbtn = findViewById(R.id.go_next_btn);
        goBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.goBack();
            }
        });
        goNextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.goForward();
            }
        });

        // The launching Intent is expected to carry "Username" and "Email" extras; getExtras
        // returns null when it has no extras at all.
        Bundle extras = getIntent().getExtras();
        username = extras.getString("Username");
        email = extras.getString("Email");
        Log.d("Email::::::::::::::::: ", email);

        sharedPref = getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();


        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The bridge is registered before the first load because the first page is the challenge
        // address itself; later navigations add or remove it through updateBridgeFor.
        webview.addJavascriptInterface(new WebViewJavaScriptInterface(this), "app");


        webview.setWebChromeClient(new WebChromeClient());

        url_real = CHALLENGE_URL;
        url_real = url_real + "?session=" + Uri.encode(email);

        try
        {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    mProgressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Shows the address that actually finished loading, which can differ from the
                    // requested one after a redirect.
                    txtView.setText(url);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // On a load error the bundled error page replaces the failed page; a loadUrl
                    // call from code does not pass through shouldOverrideUrlLoading.
                    view.loadUrl("file:///android_asset/errorPage.html");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    url_real = url;

                    if (!InternetConnection.ensureInternetConnection(mContext)) {
                        Toast.makeText(getApplicationContext(), "No internet service, please connect WiFi", Toast.LENGTH_SHORT).show(); // Display internet connection error
                    } else {
                        // The bridge is adjusted before loadUrl so that the new page starts with
                        // the right set of JavaScript objects.
                        updateBridgeFor(view, url_real);
                        view.loadUrl(url_real);
                        txtView.setText(url_real);
                    }
                    // Returning true tells the WebView that the app has handled the navigation, so
                    // the explicit loadUrl above is the only load, and while offline a click only
                    // shows the toast.
                    return true;
                }
            });

            // When there is no connection at start, the toast is shown and the activity closes
            // without loading anything.
            if (!InternetConnection.ensureInternetConnection(mContext)) {
                Toast.makeText(getApplicationContext(), "No internet service, please connect WiFi", Toast.LENGTH_SHORT).show(); // Display internet connection error
                finish();
            } else {
                webview.loadUrl(url_real);
                txtView.setText(url_real);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateBridgeFor(WebView view, String url) {
        Uri target = Uri.parse(url);
        Uri challenge = Uri.parse(CHALLENGE_URL);
        if ("https".equalsIgnoreCase(target.getScheme()) && target.getHost() != null
                && target.getHost().equalsIgnoreCase(challenge.getHost())) {
            view.addJavascriptInterface(new WebViewJavaScriptInterface(this), "app");
        } else {
            view.removeJavascriptInterface("app");
        }
    }


}
