/*
 * Serves as the app's hub screen. It loads the user's name, email and thirteen per-problem scores
 * from activity-private preferences, and switches the account button between a sign-in action and
 * a profile/sign-out menu. It starts the question, profile and challenge screens with that data
 * passed as extras. Results come back through onActivityResult, which writes new login details or
 * scores to both the preferences and the fields. Sign-in and sign-out both end in refreshMain,
 * which restarts the activity so that onCreate reads the updated preferences and redraws the
 * account icon.
 */
package com.ixbevo.polymathapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class HomeScreen extends AppCompatActivity {
    /**
     * An empty username is the signed-out state. The account icon, the account click handler and
     * sign-out all test or set this value against "".
     */
    String username = "";

    /**
     * Last known score per problem code. Each is stored in preferences under the code plus
     * "Score", so toh is kept as "tohScore", and it defaults to 0 when nothing is stored. The
     * profile screen receives these values, and a question-screen result overwrites them.
     */
    int tohProgress, bcProgress, ccProgress, enProgress, ffProgress, ngProgress, agProgress,
            amProgress, biProgress, ctProgress, msProgress, ydProgress, cbProgress;

    /**
     * Holds the token from the sign-in result. It is saved under "token" and cleared on sign-out,
     * but onCreate does not reload it from preferences.
     */
    String token;
    /**
     * Reloaded from preferences in onCreate and passed to the challenge screen.
     */
    String email;
    //this is for placing the button on the screen.
    Button tohBtn, bcBtn, biBtn, ccBtn, ctBtn, ffBtn, ngBtn, enBtn, agBtn, amBtn, msBtn, ydBtn, cbBtn, fmBtn;
    ImageButton loginBtn;
    //this is for saving data within the app.
    SharedPreferences.Editor editor;
    SharedPreferences sharedPref;
    Button csBtn;
    /**
     * Keeps a reference to this activity so that show() can load the dialog font from its assets.
     */
    final Context mContext = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // getPreferences returns a file private to this activity class. Other activities reading
        // their own getPreferences will not see these keys.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // The "" and 0 defaults make a first launch start signed out, with every score at zero.
        username = sharedPref.getString("username", "");
        email = sharedPref.getString("email", "");
        tohProgress = sharedPref.getInt("tohScore", 0);
        bcProgress = sharedPref.getInt("bcScore", 0);
        ccProgress = sharedPref.getInt("ccScore", 0);
        enProgress = sharedPref.getInt("enScore", 0);
        ffProgress = sharedPref.getInt("ffScore", 0);
        ngProgress = sharedPref.getInt("ngScore", 0);
        agProgress = sharedPref.getInt("agScore", 0);
        amProgress = sharedPref.getInt("amScore", 0);
        biProgress = sharedPref.getInt("biScore", 0);
        ctProgress = sharedPref.getInt("ctScore", 0);
        msProgress = sharedPref.getInt("msScore", 0);
        ydProgress = sharedPref.getInt("ydScore", 0);
        cbProgress = sharedPref.getInt("cbScore", 0);

        loginBtn = findViewById(R.id.loginBtn);
        // The icon is chosen only here. After sign-in or sign-out, refreshMain recreates the
        // activity so this check runs again.
        if(username.equals("")){
            loginBtn.setImageResource(R.drawable.ic_account);
        }else{
            loginBtn.setImageResource(R.drawable.ic_dots_vertical);
        }
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onClick(View v) {
                // The branch reads the field at click time, not the value from when the listener
                // was created.
                if(username.equals("")){
                    Context context = getBaseContext();
                    Intent intent = new Intent(context,LoginActivity.class);
                    // Request code 0 marks the login flow. On RESULT_OK, onActivityResult takes
                    // the username, token and email from the returned intent.
                    startActivityForResult(intent,0);
                }else{
                    PopupMenu popupMenu = new PopupMenu(HomeScreen.this,loginBtn);
                    popupMenu.inflate(R.menu.menu_main);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                        @Override
                        public boolean onMenuItemClick(MenuItem item){
                            switch (item.getItemId()){
                                case R.id.menu_profile:
                                    // The profile screen gets the username and all thirteen
                                    // scores. Its request code 1 has no branch in
                                    // onActivityResult, so nothing it returns changes state here.
                                    Intent intent = new Intent(getBaseContext(),ProfileActivity.class);
                                    Bundle userBundle = new Bundle();
                                    userBundle.putString("Username",username);
                                    userBundle.putInt("tohScore",tohProgress);
                                    userBundle.putInt("bcScore",bcProgress);
                                    userBundle.putInt("ccScore",ccProgress);
                                    userBundle.putInt("enScore",enProgress);
                                    userBundle.putInt("ffScore",ffProgress);
                                    userBundle.putInt("ngScore",ngProgress);
                                    userBundle.putInt("agScore",agProgress);
                                    userBundle.putInt("amScore",amProgress);
                                    userBundle.putInt("biScore",biProgress);
                                    userBundle.putInt("ctScore",ctProgress);
                                    userBundle.putInt("msScore",msProgress);
                                    userBundle.putInt("ydScore",ydProgress);
                                    userBundle.putInt("cbScore",cbProgress);
                                    intent.putExtras(userBundle);
                                    startActivityForResult(intent,1);
                                    break;
                                case R.id.menu_logout:
                                    // Sign-out goes through a confirmation dialog; nothing is
                                    // cleared until the user presses Yes.
                                    show();
                                    break;
                            }
                            // Returns true for every item, so any click is reported as handled.
                            return true;
                        }
                    });

                    // MenuPopupHelper is a restricted support-library class, hence the lint
                    // suppression on onClick. It displays popupMenu's own MenuBuilder, so item
                    // clicks still reach the listener set above. setForceShowIcon makes the menu
                    // icons visible, which a plain PopupMenu popup does not.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(HomeScreen.this,
                            (MenuBuilder) popupMenu.getMenu(),loginBtn);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }

            }


        });
        // Each problem button starts QuestionsScreen with the username and a short problem code
        // under "Problem". All thirteen use request code 2, so a single result branch stores the
        // scores for any of them.
        tohBtn = findViewById(R.id.ToHbtn);
        tohBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","toh");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        bcBtn = findViewById(R.id.Bcbtn);
        bcBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","bc");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        biBtn = findViewById(R.id.Bibtn);
        biBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","bi");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        ccBtn = findViewById(R.id.Ccbtn);
        ccBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","cc");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        ctBtn = findViewById(R.id.Ctbtn);
        ctBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","ct");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        ffBtn = findViewById(R.id.Ffbtn);
        ffBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","ff");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        ngBtn = findViewById(R.id.Ngbtn);
        ngBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","ng");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        enBtn = findViewById(R.id.Enbtn);
        enBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","en");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        agBtn = findViewById(R.id.Agbtn);
        agBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","ag");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        amBtn = findViewById(R.id.Ambtn);
        amBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","am");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        msBtn = findViewById(R.id.Msbtn);
        msBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","ms");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        ydBtn = findViewById(R.id.Ydbtn);
        ydBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","yd");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });

        cbBtn = findViewById(R.id.Cbbtn);
        cbBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","cb");
                intent.putExtras(userBundle);
                startActivityForResult(intent,2);
            }
        });
        // Uses request code 3, which onActivityResult does not handle, so nothing returned from
        // this launch is stored here.
        fmBtn = findViewById(R.id.Fmbtn);
        fmBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),QuestionsScreen.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Problem","fm");
                intent.putExtras(userBundle);
                startActivityForResult(intent,3);
            }
        });
        // The challenge screen gets the username and email. Because it is started with
        // startActivity, no result comes back to onActivityResult.
        csBtn = findViewById(R.id.Csbtn);
        csBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(),CSchallengeActivity.class);
                Bundle userBundle = new Bundle();
                userBundle.putString("Username",username);
                userBundle.putString("Email",email);
                intent.putExtras(userBundle);
                startActivity(intent);
            }
        });




    }

    /**
     * Builds and shows the sign-out confirmation. Only its Yes button changes state.
     */
    public void show (){
        // The font is loaded from assets each time the dialog is built.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/work_sans_medium.ttf");
        final PrettyDialog dlg = new PrettyDialog(this);

        dlg.setTypeface(tf)
                .setTitle("Sign Out")
                .setMessage(username+", are you sure you want to sign out?")
                .setIcon(R.drawable.pdlg_icon_info)
                .setIconTint(R.color.pdlg_color_red)
                .addButton(
                        "Yes",
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_red,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                // Clears the username, token and email in both the fields and the
                                // preferences. Stored scores are left in place, so the next
                                // account on this screen sees them.
                                username = "";
                                editor.putString("username",username);
                                editor.putString("token","");
                                editor.putString("email","");
                                email = "";
                                token = "";
                                // commit writes synchronously. The cleared username must be on
                                // disk before refreshMain, because the new instance's onCreate
                                // reads it from preferences.
                                editor.commit();
                                dlg.dismiss();
                                // Dismisses before restarting, so the dialog is closed before the
                                // activity finishes.
                                refreshMain();
                            }
                        }
                )
                .addButton(
                        "No",
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_gray,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                dlg.dismiss();
                            }
                        }
                )
                .show();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data){
        super.onActivityResult(reqCode,resCode,data);
        // Expects a non-null data intent carrying the username, token and email. The values are
        // committed before refreshMain so the restarted instance loads them and shows the menu
        // icon.
        if(reqCode == 0 && resCode == RESULT_OK){
            username = data.getStringExtra("username");
            token = data.getStringExtra("token");
            email = data.getStringExtra("email");
            editor.putString("username",username);
            editor.putString("token",token);
            editor.putString("email",email);
            editor.commit();
            refreshMain();
            // The log message reports only that a token arrived, not its value.
            Log.d("token","token received");

        }

        // Every one of the thirteen scores must arrive as a numeric string extra, even when only
        // one problem was played. Integer.parseInt throws NumberFormatException for a missing
        // (null) or non-numeric value, and scores already committed earlier in this block stay
        // saved. For example, an "agScore" extra of "7" stores 7 under "agScore" and sets
        // agProgress to 7.
        if(reqCode == 2 && resCode == RESULT_OK) {
            int agScore = Integer.parseInt(data.getStringExtra("agScore"));
            editor.putInt("agScore",agScore);
            editor.commit();
            // The field is updated as well as the preference, so a later profile launch in this
            // same instance gets the new score without waiting for onCreate.
            agProgress = agScore;

            int amScore = Integer.parseInt(data.getStringExtra("amScore"));
            editor.putInt("amScore",amScore);
            editor.commit();
            amProgress = amScore;

            int bcScore = Integer.parseInt(data.getStringExtra("bcScore"));
            editor.putInt("bcScore",bcScore);
            editor.commit();
            bcProgress = bcScore;

            int biScore = Integer.parseInt(data.getStringExtra("biScore"));
            editor.putInt("biScore",biScore);
            editor.commit();
            biProgress = biScore;

            int ccScore = Integer.parseInt(data.getStringExtra("ccScore"));
            editor.putInt("ccScore",ccScore);
            editor.commit();
            ccProgress = ccScore;

            int ctScore = Integer.parseInt(data.getStringExtra("ctScore"));
            editor.putInt("ctScore",ctScore);
            editor.commit();
            ctProgress = ctScore;

            int enScore = Integer.parseInt(data.getStringExtra("enScore"));
            editor.putInt("enScore",enScore);
            editor.commit();
            enProgress = enScore;

            int ffScore = Integer.parseInt(data.getStringExtra("ffScore"));
            editor.putInt("ffScore",ffScore);
            editor.commit();
            ffProgress = ffScore;

            int ngScore = Integer.parseInt(data.getStringExtra("ngScore"));
            editor.putInt("ngScore",ngScore);
            editor.commit();
            ngProgress = ngScore;

            int tohScore = Integer.parseInt(data.getStringExtra("tohScore"));
            editor.putInt("tohScore",tohScore);
            editor.commit();
            tohProgress = tohScore;

            int msScore = Integer.parseInt(data.getStringExtra("msScore"));
            editor.putInt("msScore",msScore);
            editor.commit();
            msProgress = msScore;

            int ydScore = Integer.parseInt(data.getStringExtra("ydScore"));
            editor.putInt("ydScore",ydScore);
            editor.commit();
            ydProgress = ydScore;

            int cbScore = Integer.parseInt(data.getStringExtra("cbScore"));
            editor.putInt("cbScore",cbScore);
            editor.commit();
            cbProgress = cbScore;
        }

    }

    /**
     * Recreates the screen by finishing and relaunching it with its own intent, so onCreate
     * re-reads the preferences and picks the account icon again. Each
     * overridePendingTransition(0,0) call suppresses the close or open animation, so the restart
     * looks like an in-place redraw.
     */
    public void refreshMain(){
        finish();
        overridePendingTransition(0,0);
        startActivity(getIntent());
        overridePendingTransition(0,0);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

}
