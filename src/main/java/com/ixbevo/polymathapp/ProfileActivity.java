/*
 * Shows a user's quiz progress screen from scores passed in the launching intent. onCreate reads
 * thirteen scores from the extras. It uses countFinishedQ to decide how many of three trophies to
 * tint, and compares each score with its own target to tint that topic's badge through
 * addGradient. The sum of all scores drives a progress bar that a background thread fills one step
 * every 30 ms, posting each update to the main thread through the shared handler. Layout views
 * must exist before any tint is applied, so setContentView comes before every view lookup.
 */
package com.ixbevo.polymathapp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProfileActivity extends AppCompatActivity {

    SharedPreferences sharedPref;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and runnables posted to it run where views may be touched.
     */
    Handler handler = new Handler();
    ImageView tohprice, msprice, bcprice, ccprice, ctprice, enprice, agprice, amprice, ngprice = null;
    ImageView cbprice, ydprice, nmprice, biprice = null;
    ImageView trophy1, trophy2, trophy3 = null;
    ProgressBar progressBar = null;
    /**
     * Last value handed to the progress bar; the animation thread writes it and the runnables it
     * posts read it.
     */
    int progressStatus = 0;
    String username = null;
    TextView progress_msg = null;
    /**
     * Scores copied from the intent extras; a key absent from the extras reads as 0, which never
     * matches any finished target.
     */
    int tohProgress, bcProgress, ccProgress, enProgress, ffProgress, ngProgress, agProgress, amProgress, biProgress, ctProgress, msProgress, ydProgress, cbProgress = 0;
    /**
     * Sum of all thirteen scores; the value the progress animation counts up to.
     */
    int totalProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the launching intent to carry extras; Bundle.getInt returns 0 for any score key
        // the bundle lacks.
        Bundle extras = getIntent().getExtras();
        username = extras.getString("Username");
        tohProgress = extras.getInt("tohScore");
        bcProgress = extras.getInt("bcScore");
        ccProgress = extras.getInt("ccScore");
        enProgress = extras.getInt("enScore");
        ffProgress = extras.getInt("ffScore");
        ngProgress = extras.getInt("ngScore");
        agProgress = extras.getInt("agScore");
        amProgress = extras.getInt("amScore");
        biProgress = extras.getInt("biScore");
        ctProgress = extras.getInt("ctScore");
        msProgress = extras.getInt("msScore");
        ydProgress = extras.getInt("ydScore");
        cbProgress = extras.getInt("cbScore");
        // Inflate before any findViewById, otherwise the lookups return null and the tinting below
        // fails.
        setContentView(R.layout.profile_activity);

        // Trophies nest, so each needs the one before it: with 6 finished topics trophy1 and
        // trophy2 are tinted, while trophy3 keeps its layout drawable. The casts assume each
        // trophy image is set from a bitmap resource.
        int countfinishedq = countFinishedQ();
        if (countfinishedq >= 1) {
            trophy1 = findViewById(R.id.trophy1img);
            Bitmap bitmapTrophy1 = addGradient(((BitmapDrawable) trophy1.getDrawable()).getBitmap(), -1019131, -994734);
            trophy1.setImageDrawable(new BitmapDrawable(getResources(), bitmapTrophy1));

            if (countfinishedq >= 5) {
                trophy2 = findViewById(R.id.trophy2img);
                Bitmap bitmapTrophy2 = addGradient(((BitmapDrawable) trophy2.getDrawable()).getBitmap(), -1263225686, -640034390);
                trophy2.setImageDrawable(new BitmapDrawable(getResources(), bitmapTrophy2));

                if(countfinishedq >= 10) {
                    trophy3 = findViewById(R.id.trophy3img);
                    Bitmap bitmapTrophy3 = addGradient(((BitmapDrawable) trophy3.getDrawable()).getBitmap(), -1015021568, -507543808);
                    trophy3.setImageDrawable(new BitmapDrawable(getResources(), bitmapTrophy3));
                }
            }
        }

        // Each badge is tinted only when its score equals that topic's target, the same targets
        // countFinishedQ uses. For this badge and the next five, an unfinished score leaves the
        // layout image untouched.
        tohprice = findViewById(R.id.tohpriceimg);
        if (tohProgress == 10) {
            Bitmap bitmaptohprice = addGradient(((BitmapDrawable) tohprice.getDrawable()).getBitmap(), -12885642, -12813615);
            tohprice.setImageDrawable(new BitmapDrawable(getResources(), bitmaptohprice));
        }

        bcprice = findViewById(R.id.bcpriceimg);
        if (bcProgress == 10){
            Bitmap bitmapbcprice = addGradient(((BitmapDrawable) bcprice.getDrawable()).getBitmap(), -753023, -73592);
            bcprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapbcprice));
        }

        msprice = findViewById(R.id.mspriceimg);
        if (msProgress == 10){
            Bitmap bitmapmsprice = addGradient(((BitmapDrawable) msprice.getDrawable()).getBitmap(), -1742007, -1121319);
            msprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapmsprice));
        }

        biprice = findViewById(R.id.bipriceimg);
        if (biProgress == 5){
            Bitmap bitmapbiprice = addGradient(((BitmapDrawable) biprice.getDrawable()).getBitmap(), -1478490, -13331221);
            biprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapbiprice));
        }

        ccprice = findViewById(R.id.ccpriceimg);
        if (ccProgress == 10){
            Bitmap bitmapccprice = addGradient(((BitmapDrawable) ccprice.getDrawable()).getBitmap(), -12799047, -12065391);
            ccprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapccprice));
        }

        ctprice = findViewById(R.id.ctpriceimg);
        if (ctProgress == 10){
            Bitmap bitmapctprice = addGradient(((BitmapDrawable) ctprice.getDrawable()).getBitmap(), -13010220, -16723201);
            ctprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapctprice));
        }

        // The ff score drives the nm badge. From here on an unfinished topic takes the else
        // branch, where passing the same color as both ends turns the gradient into a flat
        // single-color fill of the badge shape.
        nmprice = findViewById(R.id.nmpriceimg);
        if (ffProgress == 10){
            Bitmap bitmapnmprice = addGradient(((BitmapDrawable) nmprice.getDrawable()).getBitmap(), -1009638, -1189025);
            nmprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapnmprice));
        }
        else {
            Bitmap bitmapnmprice = addGradient(((BitmapDrawable) nmprice.getDrawable()).getBitmap(), -3223858, -3223858);
            nmprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapnmprice));
        }

        agprice = findViewById(R.id.agpriceimg);
        if (agProgress == 10){
            Bitmap bitmapagprice = addGradient(((BitmapDrawable) agprice.getDrawable()).getBitmap(), -8740851, -5588620);
            agprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapagprice));
        }
        else {
            Bitmap bitmapagprice = addGradient(((BitmapDrawable) agprice.getDrawable()).getBitmap(), -3223858, -3223858);
            agprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapagprice));
        }

        amprice = findViewById(R.id.ampriceimg);
        if (amProgress == 10){
            Bitmap bitmapamprice = addGradient(((BitmapDrawable) amprice.getDrawable()).getBitmap(), -44496, -813296);
            amprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapamprice));
        }
        else {
            Bitmap bitmapamprice = addGradient(((BitmapDrawable) amprice.getDrawable()).getBitmap(), -3223858, -3223858);
            amprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapamprice));
        }

        enprice = findViewById(R.id.enpriceimg);
        if (enProgress == 10){
            Bitmap bitmapenprice = addGradient(((BitmapDrawable) enprice.getDrawable()).getBitmap(), -4374482, -3722393);
            enprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapenprice));
        }
        else {
            Bitmap bitmapenprice = addGradient(((BitmapDrawable) enprice.getDrawable()).getBitmap(), -3223858, -3223858);
            enprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapenprice));
        }

        ngprice = findViewById(R.id.ngpriceimg);
        // This topic counts as finished at 5, unlike the 10 used by most others.
        if (ngProgress == 5){
            Bitmap bitmapngprice = addGradient(((BitmapDrawable) ngprice.getDrawable()).getBitmap(), -8238180, -3583026);
            ngprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapngprice));
        }
        else {
            Bitmap bitmapngprice = addGradient(((BitmapDrawable) ngprice.getDrawable()).getBitmap(), -3223858, -3223858);
            ngprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapngprice));
        }

        ydprice = findViewById(R.id.ydpriceimg);
        // This topic counts as finished at 12.
        if (ydProgress == 12){
            Bitmap bitmapydprice = addGradient(((BitmapDrawable) ydprice.getDrawable()).getBitmap(),-8102206, -16740486);
            ydprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapydprice));
        }
        else {
            Bitmap bitmapydprice = addGradient(((BitmapDrawable) ydprice.getDrawable()).getBitmap(),-3223858, -3223858);
            ydprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapydprice));
        }

        cbprice = findViewById(R.id.cbpriceimg);
        // This topic counts as finished at 2.
        if (cbProgress == 2){
            Bitmap bitmapcbprice = addGradient(((BitmapDrawable) cbprice.getDrawable()).getBitmap(), -4233571, -15873);
            cbprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapcbprice));
        }
        else {
            Bitmap bitmapcbprice = addGradient(((BitmapDrawable) cbprice.getDrawable()).getBitmap(), -3223858, -3223858);
            cbprice.setImageDrawable(new BitmapDrawable(getResources(), bitmapcbprice));
        }

        // If only toh is 10 and ng is 5, with every other score 0, totalProgress is 15 and the
        // loop below runs 15 steps of 30 ms, about 450 ms.
        totalProgress = tohProgress + bcProgress + ccProgress + enProgress + ffProgress + ngProgress + agProgress + amProgress + biProgress + ctProgress + msProgress + ydProgress + cbProgress;
        progressBar = findViewById(R.id.progressBar);
        // Counting runs off the main thread so that sleeping does not block the UI. Each step
        // posts the setProgress call back through handler, because views may only be changed on
        // the main thread. If totalProgress is 0 or less, the loop body never runs and the bar
        // stays at its layout value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressStatus < totalProgress) {
                    progressStatus += 1;
                    // Update the progress bar
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressStatus);
                        }
                    });
                    try {
                        // Sleep for 30 milliseconds to show the progress slowly.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the current pause short; the loop keeps counting.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Counts topics whose score equals its finish target: 10 for most topics, 5 for ng and bi, 12
     * for yd and 2 for cb. Because the test is exact equality, a score above the target does not
     * count. The result ranges from 0 to 13.
     */
    public int countFinishedQ() {
        int countfinishedQ = 0;
        if (tohProgress == 10)
            countfinishedQ += 1;
        if (bcProgress == 10)
            countfinishedQ += 1;
        if (ccProgress == 10)
            countfinishedQ += 1;
        if (enProgress == 10)
            countfinishedQ += 1;
        if (ffProgress == 10)
            countfinishedQ += 1;
        if (ngProgress == 5)
            countfinishedQ += 1;
        if (agProgress == 10)
            countfinishedQ += 1;
        if (amProgress == 10)
            countfinishedQ += 1;
        if (biProgress == 5)
            countfinishedQ += 1;
        if (ctProgress == 10)
            countfinishedQ += 1;
        if (msProgress == 10)
            countfinishedQ += 1;
        if (ydProgress == 12)
            countfinishedQ += 1;
        if (cbProgress == 2)
            countfinishedQ += 1;

        return countfinishedQ;
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the original, in which each pixel keeps its alpha
     * but takes the color of a vertical gradient from c1 at the top to c2 at the bottom. The
     * original bitmap is only drawn from, never changed.
     */
    public Bitmap addGradient(Bitmap originalBitmap, int c1, int c2) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(updatedBitmap);
        // The original is drawn first only to supply alpha. SRC_IN below keeps the gradient where
        // this layer is non-transparent, scaled by its alpha, and discards it elsewhere, so the
        // image's shape survives but its colors do not.
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint();
        // The gradient runs from y 0 to height, the same span as the rectangle drawn, so every row
        // gets an interpolated color and CLAMP has nothing beyond the ends to fill.
        LinearGradient shader = new LinearGradient(0, 0, 0, height, c1, c2, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);

        return updatedBitmap;
    }
}
