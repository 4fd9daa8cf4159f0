/*
 * Collects a name, email and password, checks them locally, then posts them to a registration
 * endpoint off the main thread and reports the outcome. signup runs validate and a connectivity
 * check, disables the button and shows a progress dialog, then starts validateUserTask2. The
 * task's onPostExecute hands a code and message to the delegate, which stores them in codeNum and
 * msg and runs signupCheck. Code 1 leads to onSignupFailed and any other code to onSignupSuccess,
 * whose dialog finishes the activity with a "status" extra of "yes" or "no".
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

public class SignupActivity extends AppCompatActivity {
    private static final String TAG = "SignupActivity";

    /**
     * Filled by ButterKnife.bind in onCreate through the generated binder; each field is null
     * before that call.
     */
    @Bind(R.id.input_name) EditText _nameText;
    @Bind(R.id.input_email) EditText _emailText;
    @Bind(R.id.input_password) EditText _passwordText;
    @Bind(R.id.input_reEnterPassword) EditText _reEnterPasswordText;
    @Bind(R.id.btn_signup2) Button _signupButton;

    final Context mContext = this;
    /**
     * Holds the raw reply body, written from the background thread in doInBackground.
     */
    String response = null;
    /**
     * codeNum and msg are written by the delegate immediately before signupCheck reads them.
     */
    int codeNum;
    String msg;
    /**
     * Assigned at the end of signup and read only when the delegate fires, by which point it has
     * been set.
     */
    Runnable signupCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must follow setContentView, because binding looks up views in the inflated layout.
        ButterKnife.bind(this);

        // Asset to TypeFace
        Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/work_sans_medium.ttf");

        // The password variation masks the typed characters in both password fields.
        _passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        _passwordText.setTypeface(face);
        _reEnterPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        _reEnterPasswordText.setTypeface(face);

        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
    }


    public void signup() {
        Log.d(TAG, "Signup");

        // A validation failure shows a toast and returns before the network check, so the button
        // is never disabled on this path.
        if (!validate()) {
            onSignupFailed("Register failed");
            return;
        }

        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; with no active network,
        // networkInfo is null.
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            connected = true;
        }
        if(!connected){
            Toast.makeText(getBaseContext(), "No internet service, please connect WiFi", Toast.LENGTH_LONG).show();
            return;
        }

        // Disabled so that a second tap cannot start another request while this one runs.
        // onSignupFailed and onSignupSuccess both enable it again.
        _signupButton.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user; only signupCheck dismisses it, after either
        // outcome.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Creating Account...");
        progressDialog.show();

        String name = _nameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String reEnterPassword = _reEnterPasswordText.getText().toString();

        // The argument order is name, password, email, which matches params[0] to params[2] in
        // doInBackground.
        new validateUserTask2(new AsyncResponse2(){
            @Override
            public void processFinishSignup(int code, String msg) {
                setCodeNum(code);
                setMsg(msg);
                signupCheck.run();
            }
        }).execute(name, password, email);

        // Runs once the task has handed its result to the delegate, which happens on the main
        // thread after this method returns.
        signupCheck =
                new Runnable() {
                    public void run() {
                        // On complete call either onSignupSuccess or onSignupFailed
                        // depending on success

                        if(codeNum ==1 ){
                            String errMsg = "Register failed, "+ msg;
                            onSignupFailed(errMsg);
                        }else{
                            onSignupSuccess();
                        }

                        progressDialog.dismiss();
                    }
                };
    }

    void setCodeNum(int code){
        codeNum = code;
    }

    void setMsg(String m){
        msg = m;
    }

    public void onSignupSuccess() {
        LayoutInflater factory = LayoutInflater.from(mContext);
        final View signupdialog = factory.inflate(R.layout.custom_dialog_signup_success, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Thank you for signing up!");
        alertDialogBuilder.setIcon(R.drawable.ic_thumb_up_black_24dp);
        alertDialogBuilder.setView(signupdialog);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Login now",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("status","yes");
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }
                })
                .setNegativeButton("Later",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("status","no");
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }
                });

        AlertDialog ad = alertDialogBuilder.create();
        ad.show();



        // The framework's dialog views are looked up by name to apply the custom font after
        // show(), because they exist only once the dialog is shown. Both the id lookup (0 when not
        // found) and the view lookup are guarded.
        int titleId = getResources().getIdentifier( "alertTitle", "id", "android" );
        if (titleId > 0) {
            TextView dialogTitle = ad.findViewById(titleId);
            if (dialogTitle != null) {
                dialogTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/work_sans_medium.ttf"));
            }
        }

        // In the framework dialog layout, "button1" is the positive "Login now" button and
        // "button2" is the negative "Later" button.
        int yesBId = getResources().getIdentifier( "button1", "id", "android" );
        if (yesBId > 0) {
            TextView yesButtonText = ad.findViewById(yesBId);
            if (yesButtonText != null) {
                yesButtonText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/work_sans_medium.ttf"));
            }
        }

        int noBId = getResources().getIdentifier( "button2", "id", "android" );
        if (noBId > 0) {
            TextView noText = ad.findViewById(noBId);
            if (noText != null) {
                noText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/work_sans_medium.ttf"));
            }
        }

        _signupButton.setEnabled(true);
    }

    public void onSignupFailed(String msg) {
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
        _signupButton.setEnabled(true);
    }

    /**
     * Checks all four fields without stopping early, setting or clearing each field's error so
     * that every problem shows at once. For example, a 7-character password flags both the
     * password field and the re-enter field.
     */
    public boolean validate() {
        boolean valid = true;

        String name = _nameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String reEnterPassword = _reEnterPasswordText.getText().toString();


        if (name.isEmpty()) {
            _nameText.setError("Username cannot be blank!");
            valid = false;
        } else {
            _nameText.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("Enter a valid email address!");
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty() || password.length() < 8) {
            _passwordText.setError("Password must contain at least 8 characters!");
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        // The re-entered password fails when it is shorter than 8 characters or differs from the
        // password, and both cases show the same message.
        if (reEnterPassword.isEmpty() || reEnterPassword.length() < 8 || !(reEnterPassword.equals(password))) {
            _reEnterPasswordText.setError("Password do not match!");
            valid = false;
        } else {
            _reEnterPasswordText.setError(null);
        }

        return valid;
    }


    /**
     * Sends the registration off the main thread. onPostExecute runs on the main thread, where it
     * reports a code to the delegate: 1 for failure, 0 for success.
     */
    private class validateUserTask2 extends AsyncTask<String, Void, JSONObject> {

        public AsyncResponse2 delegate = null;

        public validateUserTask2(AsyncResponse2 delegate){
            this.delegate = delegate;
        }

        /**
         * Expects exactly three parameters: username, password and email, in that order.
         */
        protected JSONObject doInBackground(String... params) {
            final String username = params[0];
            String password = params[1];
            String email = params[2];
            JSONObject json=null;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username",username));
            nameValuePairs.add(new BasicNameValuePair("password",password));
            nameValuePairs.add(new BasicNameValuePair("email",email));

            // A network or JSON parsing failure leaves json null, and the exception text is shown
            // as a toast.
            try{
                response = CustomHttpClient.executeHttpPost("https://auth.ixbevo.example/api/register", nameValuePairs);
                json= new JSONObject(response);
            }
            catch (Exception e) {
                final String error = e.toString();
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return json;

        }

        protected void onPostExecute(JSONObject result){

            String message = "";

            // A null result is reported as failure with an empty message, after the toast already
            // shown from doInBackground.
            if(result == null){
                delegate.processFinishSignup(1, message);
                return;
            }

            // Parse response
            if(result.has("error")){
                try {
                    message = result.getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                delegate.processFinishSignup(1, message);
            }else{
                // On success the current name field is passed as the message; signupCheck does not
                // read msg on this path.
                delegate.processFinishSignup(0, _nameText.getText().toString());
            }
            // Logs the full reply for both success and error replies; it is not reached when the
            // result is null.
            Log.d("Error", result.toString());
        }
    }

}
