/*
 * Tests the mine tab and the screens it opens. ENTRIES lists six tappable views on the tab. While
 * logged out each must start LogonActivity, and after logIn each starts the screen at the same
 * index in screens. Further tests cover saving and reloading the profile, the member QR code, the
 * settings screen's version notice, password change and log-out popup, and the about page's link
 * and feedback form.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorlenia.suixinguang.activity.AboutUsActivity;
import com.dorlenia.suixinguang.activity.ForgetPasswordActivity;
import com.dorlenia.suixinguang.activity.LogonActivity;
import com.dorlenia.suixinguang.activity.MainActivity;
import com.dorlenia.suixinguang.activity.MySelectionActivity;
import com.dorlenia.suixinguang.activity.PersonInfoActivity;
import com.dorlenia.suixinguang.activity.QRCodeActivity;
import com.dorlenia.suixinguang.activity.SetupActivity;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

public class MineTest extends AppTestBase {

    /**
     * Order matters because the logged-in test pairs each entry with the screen at the same index.
     * That is why the first two entries both map to PersonInfoActivity.
     */
    private static final int[] ENTRIES = {R.id.img_fragment_mine_title, R.id.txt_fragment_mine_name,
            R.id.ll_fragment_mine_member_code, R.id.ll_fragment_mine_collection, R.id.ll_fragment_mine_setup,
            R.id.ll_fragment_mine_about};

    private static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.btn_mainactivity_person);
        // The name view appears only once the mine fragment's view is attached, so its presence
        // marks the tab as ready.
        waitFor(() -> main.findViewById(R.id.txt_fragment_mine_name) != null);
        return main;
    }

    @Test
    public void loggedOutEveryEntryAsksToLogOn() {
        MainActivity main = mineTab();
        assertEquals("登陆/注册", text(main.getWindow().getDecorView(), R.id.txt_fragment_mine_name));
        for (int entry : ENTRIES) {
            click(main, entry);
            // nextStarted removes each intent it returns, so every click is matched against the
            // intent it started and not an earlier one.
            assertEquals(LogonActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void loggedInEntriesOpenTheirScreens() {
        logIn();
        MainActivity main = mineTab();
        Class<?>[] screens = {PersonInfoActivity.class, PersonInfoActivity.class, QRCodeActivity.class,
                MySelectionActivity.class, SetupActivity.class, AboutUsActivity.class};
        for (int i = 0; i < ENTRIES.length; i++) {
            click(main, ENTRIES[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void personInfoShowsAndSavesTheProfile() {
        String mobile = logIn();
        PersonInfoActivity info = start(PersonInfoActivity.class, new Intent());
        View screen = info.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tv_activity_person_info_mobile).equals(mobile));
        click(info, R.id.btn_activity_person_info_setup);
        // The setup button switches the screen to editing, where the name field becomes visible
        // and the name text becomes invisible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_activity_person_info_name).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_activity_person_info_name).getVisibility());
        ((EditText) screen.findViewById(R.id.et_activity_person_info_name)).setText("小王");
        ((EditText) screen.findViewById(R.id.et_activity_person_info_district)).setText("武侯区");
        click(info, R.id.btn_activity_person_info_modify);
        awaitToast("修改成功");
        // After the modify call answers, the name text shows the new value and is visible again.
        assertEquals("小王", text(screen, R.id.tv_activity_person_info_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_activity_person_info_name).getVisibility());
        // A fresh mine tab must show the new name as well.
        assertEquals("小王", text(mineTab().getWindow().getDecorView(), R.id.txt_fragment_mine_name));
        // initUser is called with the application before a second profile screen starts. Both name
        // and district must still read back after that.
        UserSomething.initUser(app());
        View again = start(PersonInfoActivity.class, new Intent()).getWindow().getDecorView();
        waitFor(() -> text(again, R.id.tv_activity_person_info_district).equals("武侯区"));
        assertEquals("小王", text(again, R.id.tv_activity_person_info_name));
        assertEquals("小王", text(mineTab().getWindow().getDecorView(), R.id.txt_fragment_mine_name));
    }

    @Test
    public void memberCodeIsAQrCodeOfTheUserId() throws Exception {
        logIn();
        QRCodeActivity code = start(QRCodeActivity.class, new Intent());
        // The image's bitmap is read into ARGB pixels, binarized with HybridBinarizer and decoded
        // with QRCodeReader. The decoded text must equal the logged-in user's id.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.img_activity_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(UserSomething.user.getId(), new QRCodeReader().decode(image).getText());
    }

    @Test
    public void settingsTellTheVersionChangePasswordAndLogOut() {
        logIn();
        start(MainActivity.class, new Intent());
        // The settings screen opens only once UserSomething.isNewVersionExist has turned true
        // after the main activity started.
        waitFor(() -> UserSomething.isNewVersionExist);
        SetupActivity setup = start(SetupActivity.class, new Intent());
        click(setup, R.id.tv_activity_setup_banbengengxin);
        assertEquals("发现新版本", toast());
        click(setup, R.id.tv_activity_setup_xiugaimima);
        assertEquals(ForgetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(setup, R.id.tv_activity_setup_tuichudenglu);
        popup().getContentView().findViewById(R.id.btn_view_activity_oneshop_pop_tuichu_cancel).performClick();
        // Cancel must close the log-out popup without finishing the screen.
        assertFalse(popup().isShowing());
        click(setup, R.id.tv_activity_setup_tuichudenglu);
        popup().getContentView().findViewById(R.id.btn_view_activity_oneshop_pop_tuichu_tuichudenglu).performClick();
        // Confirming log-out finishes the activity. After that the user id is null and initUser
        // returns false.
        waitFor(setup::isFinishing);
        assertNull(UserSomething.user.getId());
        assertFalse(UserSomething.initUser(app()));
    }

    @Test
    public void aboutUsLoadsTheLinkAndSendsFeedback() {
        logIn();
        AboutUsActivity about = start(AboutUsActivity.class, new Intent());
        WebView page = (WebView) about.findViewById(R.id.wv_activity_about_us);
        // The shadow WebView records the last URL loaded into it. The test waits until that URL is
        // the about page.
        waitFor(() -> "http://api.shopguide.example:8088/about.html".equals(shadowOf(page).getLastLoadedUrl()));
        click(about, R.id.btn_activity_about_us_yijianfangkui);
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_activity_about_us).getVisibility());
        click(about, R.id.btn_activity_about_us_send);
        // Sending with an empty field only toasts a prompt.
        assertEquals("请输入您的意见", toast());
        ((EditText) about.findViewById(R.id.et_activity_about_us)).setText("希望多些书店");
        click(about, R.id.btn_activity_about_us_send);
        // Once text is entered, the thanks toast arrives asynchronously, so it is awaited rather
        // than read straight away.
        awaitToast("感谢您的意见");
    }
}
