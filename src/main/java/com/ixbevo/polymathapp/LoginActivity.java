/*
 * Runs the sign-in screen. It checks that the username and password fields are filled and that a
 * network is present, then posts the credentials on a background task. The parsed outcome comes
 * back through an AsyncResponse delegate that stores it with setParams and then runs the
 * loginCheck runnable. loginCheck either returns the user's details to the calling activity,
 * reports a failure, or shows an inactive-account dialog whose Re-send option posts an activation
 * request. The forgot-password link opens a dialog whose email goes through validateEmail and
 * resetPwd to its own posting task. The fields set by setParams are shared state, so they must be
 * written before loginCheck or onLoginSuccess reads them.
 */
package com.ixbevo.polymathapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixbevo.jrmfapp.CustomHttpClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private static final int REQUEST_SIGNUP = 0;
    /**
     * The activity itself, kept as a field so anonymous listeners and dialog builders can use it
     * as their Context.
     */
    final Context mContext = this;
    /**
     * Written only by setParams from the login task's delegate, and read by loginCheck and
     * onLoginSuccess. For an account that is not activated, tokenToMain holds the account's email
     * rather than a token.
     */
    String usernameToMain, tokenToMain, emailToMain;
    String pwd, result1;
    /**
     * Assigned from background threads by forgetUserTask and validateUserTask, each holding the
     * raw server reply before it is parsed.
     */
    String response = null;
    /**
     * Built inside login after the task has started; processFinish runs it once the result
     * arrives.
     */
    Runnable loginCheck;


    /**
     * These five views are filled by the generated ViewBinder during ButterKnife.bind, and are
     * null after unbind.
     */
    @Bind(R.id.input_username)
    EditText _usernameText;
    @Bind(R.id.input_password)
    EditText _passwordText;
    @Bind(R.id.btn_login)
    Button _loginButton;
    @Bind(R.id.btn_signup)
    TextView _signupLink;
    @Bind(R.id.link_forget)
    TextView _forgetLink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Must follow setContentView, because the views are looked up in the layout that call
        // inflates.
        ButterKnife.bind(this);

        Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(),  "fonts/work_sans_medium.ttf");
        // The class and variation flags together make a text field that masks its characters.
        _passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // Set after the input type, because the password variation switches the field's typeface.
        _passwordText.setTypeface(custom_font);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });


        _signupLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Start the Signup activity
                Intent intent = new Intent(getBaseContext(), SignupActivity.class);
                // Request code 1 is the value that onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });

        _forgetLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
                View mView = layoutInflaterAndroid.inflate(R.layout.custom_dialog, null);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext);

                alertDialogBuilderUserInput.setTitle("Forgot Password?");
                alertDialogBuilderUserInput.setIcon(R.drawable.ic_mail_black_24dp);
                alertDialogBuilderUserInput.setView(mView);

                // Captured as final so the Submit listener can read the field's text when it is
                // clicked, long after this method returns.
                final EditText userInput = mView.findViewById(R.id.et_input);

                alertDialogBuilderUserInput
                        .setCancelable(false)
                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                String email = userInput.getText().toString();
                                // resetPwd repeats the email check and the network check before
                                // any request is sent.
                                resetPwd(email);
                            }
                        })

                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        dialogBox.cancel();
                                    }
                                });

                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();

                // getIdentifier returns 0 when the platform has no view with that name, hence the
                // checks for a value above 0. The views exist only after show(), which is why the
                // lookup comes after it.
                int alertTitle = getResources().getIdentifier("alertTitle", "id", "android");
                if (alertTitle > 0) {
                    TextView textView = alertDialogAndroid.findViewById(alertTitle);
                    if (textView != null) {
                        textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(),  "fonts/work_sans_medium.ttf"));
                    }
                }

                // The platform's button1 is the positive button (Submit) and button2 is the
                // negative button (Cancel).
                int buttonId = getResources().getIdentifier("button1", "id", "android");
                if (buttonId > 0) {
                    TextView button = alertDialogAndroid.findViewById(buttonId);
                    if (button != null) {
                        button.setTypeface(Typeface.createFromAsset(mContext.getAssets(),  "fonts/work_sans_medium.ttf"));
                    }
                }
                buttonId = getResources().getIdentifier("button2", "id", "android");
                if (buttonId > 0) {
                    TextView button = alertDialogAndroid.findViewById(buttonId);
                    if (button != null) {
                        button.setTypeface(Typeface.createFromAsset(mContext.getAssets(),  "fonts/work_sans_medium.ttf"));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String newstatus = data.getStringExtra("status");
                // A status of "no" returned by the signup screen closes this screen as well. Any
                // other status, or a result other than RESULT_OK, leaves the login screen open.
                if (newstatus.equals("no")) {
                    finish();
                }
            }
        }
    }

    /**
     * The three values arrive in the delegate's argument order. The inactive case passes (null,
     * email, null), so the email lands in tokenToMain.
     */
    void setParams(String username, String token, String email) {
        usernameToMain = username;
        tokenToMain = token;
        emailToMain = email;
    }


    /**
     * Any active network that is connected or connecting counts, whatever its type. The toast
     * appears only when there is none.
     */
    public boolean ensureConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean wifiConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!wifiConnected) {
            Toast.makeText(getBaseContext(), "No internet service, please connect WiFi", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Returns without a request if the email is invalid, since validateEmail has already shown its
     * toast, or if there is no network. Otherwise the post runs off the main thread.
     */
    public void resetPwd(String email) {
        if (!validateEmail(email)) {
            return;
        }
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean wifiConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!wifiConnected) {
            Toast.makeText(getBaseContext(), "No internet service, please connect WiFi", Toast.LENGTH_LONG).show();
            return;
        }
        new forgetUserTask().execute(email);
    }

    public boolean validateEmail(String email) {
        boolean valid = true;
        if (!(!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            valid = false;
            Toast.makeText(getBaseContext(), "Invalid email address", Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    /**
     * The order is field validation, then the network check, then disabling the button and showing
     * the progress dialog, then starting the task. An early return leaves the button enabled.
     */
    public void login() {
        Log.d(TAG, "Login");
        if (!validate()) {
            onLoginFailed();
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean wifiConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!wifiConnected) {
            Toast.makeText(getBaseContext(), "No internet service, please connect WiFi", Toast.LENGTH_LONG).show();
            return;
        }
        // This blocks repeated submissions. It is re-enabled by onLoginFailed, onLoginSuccess,
        // activationLinkSent, a failed re-send, or the inactive dialog's Ok button.
        _loginButton.setEnabled(false);


        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();
        String username = _usernameText.getText().toString();
        // This local shadows the pwd field, so the field is never set here.
        String pwd = _passwordText.getText().toString();

        // The delegate runs on the main thread from the task's onPostExecute. It stores the result
        // before running loginCheck, because loginCheck reads the stored fields.
        new validateUserTask(new AsyncResponse() {

            @Override
            public void processFinish(String usrname, String token, String email) {
                //Here you will receive the result fired from async class
                //of onPostExecute(result) method.
                setParams(usrname, token, email);
                loginCheck.run();
            }
        }).execute(username,pwd);



        // Checks the login result once the task has handed it to the delegate. The task's result
        // reaches the main thread only after this method returns, so the check is set by then.
        loginCheck =
                new Runnable() {
                    public void run() {
                        Log.d("username", "" + usernameToMain);
                        // Outcomes from the delegate: (null, null, null) is a failure; (null,
                        // email, null) means the account is not activated; and a non-null username
                        // means success, whatever the other two values are.
                        if (usernameToMain == null) {
                            if (tokenToMain == null) {
                                onLoginFailed();
                            } else {
                                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
                                View mView = layoutInflaterAndroid.inflate(R.layout.custom_dialog_activate, null);
                                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext);

                                alertDialogBuilderUserInput.setTitle("User Not Active");
                                alertDialogBuilderUserInput.setIcon(R.drawable.ic_error_black_24dp);
                                alertDialogBuilderUserInput.setView(mView);

                                // Not cancelable, so the login button stays disabled until Ok
                                // re-enables it. Re-send does not re-enable it directly;
                                // activationLinkSent, or a failed re-send, does.
                                alertDialogBuilderUserInput
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogBox, int id) {
                                                dialogBox.cancel();
                                                _loginButton.setEnabled(true);
                                            }
                                        })

                                        .setNegativeButton("Re-send",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogBox, int id) {
                                                        if (ensureConnection()) {
                                                            // tokenToMain holds the account email in this
                                                            // branch, and resendActivation posts it as the
                                                            // "email" parameter.
                                                            Log.d("tokenToMain", tokenToMain);
                                                            new resendActivation().execute(tokenToMain);
                                                        }
                                                        dialogBox.cancel();
                                                    }
                                                });

                                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                                alertDialogAndroid.show();

                                int alertTitle = getResources().getIdentifier("alertTitle", "id", "android");
                                if (alertTitle > 0) {
                                    TextView textView = alertDialogAndroid.findViewById(alertTitle);
                                    if (textView != null) {
                                        textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(),  "fonts/work_sans_medium.ttf"));
                                    }
                                }

                                int buttonId = getResources().getIdentifier("button1", "id", "android");
                                if (buttonId > 0) {
                                    TextView button = alertDialogAndroid.findViewById(buttonId);
                                    if (button != null) {
                                        button.setTypeface(Typeface.createFromAsset(mContext.getAssets(),  "fonts/work_sans_medium.ttf"));
                                    }
                                }
                                buttonId = getResources().getIdentifier("button2", "id", "android");
                                if (buttonId > 0) {
                                    TextView button = alertDialogAndroid.findViewById(buttonId);
                                    if (button != null) {
                                        button.setTypeface(Typeface.createFromAsset(mContext.getAssets(),  "fonts/work_sans_medium.ttf"));
                                    }
                                }
                            }

                        } else
                            onLoginSuccess();

                        // Runs after each of the three outcomes, including after onLoginSuccess
                        // has called finish.
                        progressDialog.dismiss();
                    }
                };
    }


    /**
     * Hands the stored username, token and email back to the activity that started this one, then
     * closes this screen.
     */
    public void onLoginSuccess() {
        _loginButton.setEnabled(true);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("username", usernameToMain);
        resultIntent.putExtra("token", tokenToMain);
        resultIntent.putExtra("email", emailToMain);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Re-enables the button so the user can correct the fields and try again.
     */
    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed, \ninvalid username or password", Toast.LENGTH_LONG).show();

        _loginButton.setEnabled(true);
    }


    /**
     * Called only after a re-send request returned parseable JSON.
     */
    public void activationLinkSent() {
        Toast.makeText(getBaseContext(), "An activation email has been sent to your email address.", Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }


    /**
     * Both fields are always checked, so both errors can show at once. For example, an empty
     * username with password "x" sets only the username error, clears the password error and
     * returns false.
     */
    public boolean validate() {
        boolean valid = true;
        String name = _usernameText.getText().toString();
        String password = _passwordText.getText().toString();
        if (name.isEmpty()) {
            _usernameText.setError("Username cannot be blank!");
            valid = false;
        } else {
            _usernameText.setError(null);
        }

        if (password.isEmpty()) {
            _passwordText.setError("Password cannot be blank!");
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

    /**
     * Posts the given value as "email" to the re-send endpoint. It returns the parsed reply, or
     * null if the post or the parse threw.
     */
    private class resendActivation extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("email", args[0]));
            try {
                String response = CustomHttpClient.executeHttpPost("https://auth.quizserver.example/api/resent-activation", nameValuePairs);

                Log.d("Error", response);
                // Any reply that parses as a JSON object counts as success. Its contents are not
                // read.
                return new JSONObject(response);
            } catch (Exception e) {
                final String error = e.toString();
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(final JSONObject response) {
            // Null when the post or the JSON parse threw; that error was shown instead.
            if (response == null) {
                _loginButton.setEnabled(true);
                return;
            }
            activationLinkSent();
        }
    }

    /**
     * Posts the email from the forgot-password dialog. It returns the parsed reply, or null after
     * showing the exception text as a toast.
     */
    private class forgetUserTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("email", args[0]));
            JSONObject json = null;
            try {
                response = CustomHttpClient.executeHttpPost("https://auth.quizserver.example/api/forget", nameValuePairs);
                json = new JSONObject(response);

            } catch (Exception e) {
                Log.d("Error:        ", e.toString());
                final String error = e.toString();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject resp) {
            // The error was already shown when the post or the parse threw.
            if (resp == null) {
                return;
            }
            String errorText = "";
            try {
                // A reply with an "error" key is shown with that message. Any other object is
                // taken to mean the reset mail was sent.
                if (resp.has("error")) {
                    errorText = "Invalid email address, \n" + resp.getString("error");
                } else {
                    errorText = "We have sent you an email to reset password";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Toast.makeText(getBaseContext(), errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the username and password, and always reports exactly one outcome to the delegate: one
     * call on each branch of onPostExecute, including the exception branch.
     */
    private class validateUserTask extends AsyncTask<String, Void, JSONObject> {

        public AsyncResponse delegate = null;


        public validateUserTask(AsyncResponse delegate){
            this.delegate = delegate;
        }
        @Override
        protected JSONObject doInBackground(String... args) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The argument order matches execute(username, pwd) in login: args[0] is the username
            // and args[1] is the password.
            nameValuePairs.add(new BasicNameValuePair("username", args[0]));
            nameValuePairs.add(new BasicNameValuePair("password", args[1]));
            JSONObject json = null;
            try {
                response = CustomHttpClient.executeHttpPost("https://auth.quizserver.example/api/auth", nameValuePairs);
                json = new JSONObject(response);

            } catch (Exception e) {
                // Unlike the other two tasks, this one shows no toast here. The null result is
                // turned into a failed login in onPostExecute.
                Log.d("Errorrrr: ", e.toString());
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // A null result comes from a network or parse exception in doInBackground, and counts
            // as a failed login.
            if (response == null) {
                delegate.processFinish(null, null, null);
                return;
            }
            String token = "";
            if (response.has("error")) {
                delegate.processFinish(null, null,null);
                Log.d("Error1111", response.toString());
            } else if (response.has("user")) {
                Log.d("Error2222", response.toString());
                try {
                    // The "user" value is read as a string and parsed again. For example,
                    // {"user":{"activated":false,"email":"e"}} yields user_json with activated
                    // false.
                    JSONObject user_json = new JSONObject(response.getString("user"));
                    // getBoolean throws JSONException when "activated" is missing or is not a
                    // boolean, which sends control to the catch below.
                    if (user_json.getBoolean("activated") == false) {
                        String email = user_json.getString("email");
                        // The email goes in the token position, so loginCheck sees a null username
                        // with a non-null second value and shows the inactive dialog.
                        delegate.processFinish(null, email,null);
                    } else {
                        String username = user_json.getString("username");
                        // The token is read from the top-level reply, not from the nested user
                        // object.
                        token = response.getString("token");
                        String email = user_json.getString("email");
                        delegate.processFinish(username, token, email);
                    }
                } catch (JSONException e) {
                    // A missing field here counts as a failed login, the same as a response
                    // with neither "error" nor "user".
                    e.printStackTrace();
                    delegate.processFinish(null, null, null);
                }
                Log.d("Error", response.toString());
                Log.d("token", "" + token);

            } else {
                delegate.processFinish(null, null, null);
            }
            // Logs the reply on every branch where it is not null, after the delegate has already
            // been called.
            Log.d("Error", response.toString());
        }
    }


}
