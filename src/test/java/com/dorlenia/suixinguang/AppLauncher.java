/*
 * Builds MainActivity and sets a position at 30.66, 104.06. It then waits until the shopping
 * fragment exists and holds at least one shop, plus two more seconds. It prints the title and one
 * line of texts per visible list row, then draws the whole window into a bitmap and writes it as a
 * PNG.
 */
package com.dorlenia.suixinguang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlenia.suixinguang.activity.MainActivity;
import com.dorlenia.suixinguang.fragment.ShoppingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way a user would (README): the backend stand-in, MainActivity under Robolectric
 * and a position, then prints what the screen shows and saves it as target/screen.png. Its name
 * keeps it out of the default test run; run it with -Dtest=AppLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        locate(30.66, 104.06);
        // The && tests the tag lookup for null first, so the cast and the read of shops never run
        // on a missing fragment.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("shopping") != null
                && !((ShoppingFragment) activity.getFragmentManager().findFragmentByTag("shopping")).shopping.shops.isEmpty());
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end); // lets the images arrive
        System.out.println("== " + ((TextView) activity.findViewById(R.id.tv_mainactivity_title)).getText());
        // lv's first child is cast to ListView. Its getChildCount counts only the rows currently
        // laid out, not the whole adapter.
        ListView list = (ListView) ((ShoppingFragment) activity.getFragmentManager().findFragmentByTag("shopping")).lv.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(texts(list.getChildAt(i)));
        }
        View screen = activity.getWindow().getDecorView();
        // With the configured 360 × 640 dp at xhdpi, which is two pixels per dp, the bitmap is 720
        // × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/screen.png");
    }

    /**
     * Collects a view tree's TextView texts depth first, each followed by a space. A TextView ends
     * the descent, and any other leaf adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder row = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            row.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return row.toString();
    }
}
