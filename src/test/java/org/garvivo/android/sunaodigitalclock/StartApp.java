/*
 * Launches ClockMainActivity once under Robolectric with native graphics and reports the screen on
 * standard output. It prints the entry names of the visible clock images, the number of visible
 * stars, three badge states, the gacha button text and every activity started meanwhile. It then
 * renders the decor view into a bitmap and saves it as a PNG.
 */
package org.garvivo.android.sunaodigitalclock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the launcher does (or with the action in
 * -Dstart.action), prints what the main screen shows and writes it to target/main-screen.png.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An empty property keeps the launcher action.
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        StringBuilder clock = new StringBuilder();
        for (int id : new int[] {R.id.ImageHour10, R.id.ImageHour01, R.id.ImageColon, R.id.ImageMinute10, R.id.ImageMinute01}) {
            ImageView digit = root.findViewById(id);
            // Hidden digits are left out, so a 12-hour time before 10 lists four images.
            if (digit.getVisibility() == View.VISIBLE) {
                int res = shadowOf(digit.getDrawable()).getCreatedFromResId();
                clock.append(activity.getResources().getResourceEntryName(res)).append(' ');
            }
        }
        int stars = 0;
        for (int id : new int[] {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4}) {
            stars += root.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        System.out.println("clock: " + clock.toString().trim());
        System.out.println("stars: " + stars);
        System.out.println("NEW clock skins: " + (root.findViewById(R.id.ImageBadgeClockKisekae).getVisibility() == View.VISIBLE)
                + ", NEW wallpapers: " + (root.findViewById(R.id.ImageBadgeWallpaperKisekae).getVisibility() == View.VISIBLE)
                + ", info badge: " + (root.findViewById(R.id.ImageBadgeInfo).getVisibility() == View.VISIBLE));
        System.out.println("gacha button: " + ((TextView) root.findViewById(R.id.TextGacha)).getText());
        Intent opened;
        // getNextStartedActivity removes each intent it returns, so the loop prints every started
        // activity once and ends on null.
        while ((opened = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("opened: " + opened);
        }

        // Native graphics mode makes draw produce real pixels; the width and height come from the
        // layout pass that setup ran.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws. The quality
        // argument has no effect on PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
