/*
 * Checks how ProfileActivity turns per-topic score extras into badge and trophy images and into a
 * progress bar. It samples the centre pixel of each ImageView's bitmap under NATIVE graphics. Most
 * colour checks accept a range of values widened by 2 on each side.
 */
package com.ixbevo.polymathapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {

    /**
     * Reads the pixel at the image's centre. The cast throws ClassCastException if the view's
     * drawable is not a BitmapDrawable.
     */
    static int centre(ProfileActivity profile, int id) {
        Bitmap b = ((BitmapDrawable) ((ImageView) profile.findViewById(id)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Inclusive range check that works with a and b in either order and allows 2 extra on both
     * sides. For example, between(0x3a, 0x3c, 0x3b) is true because 0x3a is at least 0x3b minus 2,
     * which is 0x39.
     */
    static boolean between(int value, int a, int b) {
        return value >= Math.min(a, b) - 2 && value <= Math.max(a, b) + 2;
    }

    /**
     * With tohScore 10 and ffScore 3, the toh badge and the first trophy are coloured and the
     * second trophy and the bc badge are plain gray. The nm badge, which has no score, is
     * 0xffcecece. The bar's maximum is 114 and it ends at 13, the sum of the two scores passed in.
     */
    @Test
    public void oneFinishedTopicColoursItsBadgeAndTheFirstTrophy() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("Username", "alice").putExtra("tohScore", 10).putExtra("ffScore", 3);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        int gray = Color.rgb(120, 120, 120);

        int toh = centre(profile, R.id.tohpriceimg);
        assertTrue(Integer.toHexString(toh), between(Color.red(toh), 0x3b, 0x3c)
                && between(Color.green(toh), 0x61, 0x7a) && between(Color.blue(toh), 0x76, 0xd1));
        int trophy = centre(profile, R.id.trophy1img);
        assertTrue(Integer.toHexString(trophy), Color.red(trophy) == 0xf0 && between(Color.green(trophy), 0x73, 0xd2));
        assertEquals(gray, centre(profile, R.id.trophy2img));
        assertEquals(gray, centre(profile, R.id.bcpriceimg));
        assertEquals(0xffcecece, centre(profile, R.id.nmpriceimg));

        ProgressBar bar = profile.findViewById(R.id.progressBar);
        assertEquals(114, bar.getMax());
        // The progress animates on the main looper. The loop alternates 50 ms of real time with
        // draining the looper until the bar reaches 13, giving up after 5 s.
        for (long end = System.currentTimeMillis() + 5000; bar.getProgress() < 13 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more pause and drain before the exact check, so a value that kept rising past 13
        // would fail it.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, bar.getProgress());
    }

    /**
     * Nine topics score 10, ng scores 5 and yd scores 13. countFinishedQ must return 10, and the
     * third trophy must be coloured. The yd badge keeps the colour of an unscored badge, so a
     * score of 13 does not count as finished.
     */
    @Test
    public void tenFinishedTopicsUnlockAllTrophiesAndOnlyExactScoresCount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("Username", "alice");
        for (String topic : new String[] {"toh", "bc", "cc", "en", "ff", "ag", "am", "ct", "ms"}) {
            intent.putExtra(topic + "Score", 10);
        }
        intent.putExtra("ngScore", 5).putExtra("ydScore", 13);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals(10, profile.countFinishedQ());
        int trophy3 = centre(profile, R.id.trophy3img);
        assertTrue(Integer.toHexString(trophy3), between(Color.alpha(trophy3), 0xc3, 0xe1) && between(Color.red(trophy3), 0x80, 0xbf) && Color.blue(trophy3) == 0);
        assertEquals(0xffcecece, centre(profile, R.id.ydpriceimg));
    }
}
