/*
 * Supplies the shared setup and helpers that the Robolectric tests here build on. ApiServer is
 * started once per test class. The app's asynchronous work is observed by idling the main looper
 * inside waitFor until a condition holds. Result turns a FinishLoading callback into a value a
 * test can await. register and logIn chain sendSMS, userRegister, userLogon and saveUser in that
 * order, and each step waits on its own Result before the next one runs. The remaining helpers
 * wrap Robolectric shadows for clicks, text, toasts, started intents, popups, pull gestures and
 * simulated GPS positions.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlenia.suixinguang.activity.MainActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.dorlenia.suixinguang.fragment.ShoppingFragment;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.ApiServer;

/** Starts the backend stand-in and waits for the app's asynchronous answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in real wall-clock time with System.currentTimeMillis, whatever
        // the looper's clock shows.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs the callbacks already queued on the main thread, so the condition
            // sees their effects. A condition that already holds returns after a single pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 10 ms pause between passes gives work off the main looper time to post its
                // results before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reaching the deadline fails the test instead of returning, so a caller can rely on the
        // condition holding once waitFor returns.
        fail("timed out");
    }

    /** A call's result, filled when its listener runs. */
    protected static class Result implements FinishLoading {
        /**
         * This stays null until result runs, and null is what await polls for. The boxed Integer
         * lets a result code of 0 be told apart from a listener that has not been called yet.
         */
        public Integer code;
        public String message;

        @Override
        public void result(int resultCode, String message) {
            code = resultCode;
            this.message = message;
        }

        /**
         * Blocks through waitFor until the listener has run, then returns this, so calls chain as
         * in registered.await().code.
         */
        public Result await() {
            waitFor(() -> code != null);
            return this;
        }
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when this method returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the app at a position near the seeded shops and waits for the first ten. */
    protected static MainActivity startMain() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The position is simulated after the activity starts. The wait then requires both that
        // the fragment tagged shopping exists and that its list holds exactly ten shops.
        locate(30.66, 104.06);
        waitFor(() -> shopping(main) != null && shopping(main).shopping.shops.size() == 10);
        return main;
    }

    protected static ShoppingFragment shopping(MainActivity main) {
        // Returns null until a fragment tagged shopping has been added, which is why startMain
        // checks for null before it reads the list.
        return (ShoppingFragment) main.getFragmentManager().findFragmentByTag("shopping");
    }

    protected static Intent extra(String key, int value) {
        return new Intent().putExtra(key, value);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The next activity the app starts. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it received.
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** The list inside a pull-to-refresh view. */
    protected static ListView listOf(View pullToRefresh) {
        // The list is expected as the first child of the pull-to-refresh view; with any other
        // child the cast throws.
        return (ListView) ((ViewGroup) pullToRefresh).getChildAt(0);
    }

    /** Scrolls a pull-to-refresh list to its top (down) or bottom and pulls it that way. */
    protected static void pull(View pullToRefresh, boolean down) {
        ListView list = listOf(pullToRefresh);
        waitFor(() -> {
            // Each pass scrolls 300 px, negative toward the top, and then checks whether the
            // list's edge is fully in view. For down, the first visible row must be position 0
            // with its top at or below 0. For up, the last visible row must be the final position
            // with its bottom within the list's height.
            list.scrollListBy(down ? -300 : 300);
            return down ? list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0
                    : list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight();
        });
        // The gesture is a DOWN and an UP event 100 ms apart at x 50. Pulling down drags from y 20
        // to y 300, which is 280 px toward the bottom. Pulling up runs from 300 back to 20.
        long t = SystemClock.uptimeMillis();
        float from = down ? 20 : 300;
        float to = down ? 300 : 20;
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the device a position. */
    protected static void locate(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time and then handed to the shadow LocationManager
        // for the GPS provider.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * This counter is static, so it is shared by every test in the JVM and never resets between
     * them.
     */
    private static int mobiles;

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        // The number is 139, then four digits of nanoTime modulo 10000, then the counter padded to
        // four digits. For example, nanoTime ending in 4321 on the third call gives 13943210003.
        // floorMod keeps the middle part non-negative.
        return String.format("139%04d%04d", Math.floorMod(System.nanoTime(), 10000), ++mobiles);
    }

    /** Registers this mobile through the app's calls. */
    protected static void register(String mobile, String password) {
        Result sms = new Result();
        // userRegister reads ApiServer.inbox(mobile) and UserSomething.user.getSmsToken(), so it
        // is called only after the SMS Result has arrived.
        UserSomething.sendSMS(mobile, 1, sms);
        sms.await();
        Result registered = new Result();
        UserSomething.userRegister("男", "", mobile, password, ApiServer.inbox(mobile), UserSomething.user.getSmsToken(), registered);
        // Any code other than 0 fails the test with the message the server sent back.
        if (registered.await().code != 0) {
            fail(registered.message);
        }
    }

    /** Registers a new user, logs on and saves the login, as LogonActivity does. */
    protected static String logIn() {
        String mobile = newMobile();
        register(mobile, "secret");
        Result logon = new Result();
        UserSomething.userLogon(mobile, "secret", logon);
        if (logon.await().code != 0) {
            fail(logon.message);
        }
        // saveUser is called with the application context, and only after the logon answered with
        // code 0.
        UserSomething.saveUser(app());
        return mobile;
    }
}
