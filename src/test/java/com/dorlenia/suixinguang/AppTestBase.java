package com.dorlenia.suixinguang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** A call's result, filled when its listener runs. */
    protected static class Result implements FinishLoading {
        public Integer code;
        public String message;

        @Override
        public void reslut(int resultCode, String Message) {
            code = resultCode;
            message = Message;
        }

        public Result await() {
            waitFor(() -> code != null);
            return this;
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the device a position. */
    protected static void locate(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static int mobiles;

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        return String.format("139%04d%04d", System.nanoTime() % 10000, ++mobiles);
    }

    /** Registers this mobile through the app's calls. */
    protected static void register(String mobile, String password) {
        Result sms = new Result();
        UserSomething.sendSMS(mobile, 1, sms);
        sms.await();
        Result registered = new Result();
        UserSomething.userLogin("男", mobile, password, ApiServer.inbox(mobile), UserSomething.user.getSmsToken(), registered);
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
        UserSomething.saveUser(app());
        return mobile;
    }
}
