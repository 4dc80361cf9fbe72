/*
 * Drives MainActivity against ApiServer, covering the version dialog and its download, tab
 * switching, recreation, and the filter popup that reloads the shop list. Most tests begin with
 * startMain, so a position is already set and ten shops are loaded before anything is checked.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.dorlenia.suixinguang.activity.MainActivity;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.dorlenia.suixinguang.fragment.ShoppingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startOffersTheNewerVersionAndInstallsTheDownload() {
        MainActivity main = startMain();
        assertEquals("逛街", text(main.getWindow().getDecorView(), R.id.tv_mainactivity_title));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must carry the package-archive MIME type. The file at its path must
        // be exactly 32 × 1024 = 32768 bytes long.
        assertEquals(32 * 1024, new File(install.getData().getPath()).length());
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndSaysSo() {
        startMain();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // versionUrl is replaced after the dialog appears but before the download button is
        // pressed, so that download fails.
        UserSomething.versionUrl = "http://api.shopguide.example:8088/download/missing.apk";
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("下载失败");
        // Once the failure toast shows, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsSwitchTitleFragmentAndFilter() {
        MainActivity main = startMain();
        View filter = main.findViewById(R.id.btn_mainactivity_filter);
        click(main, R.id.btn_mainactivity_favor);
        // Each newly chosen tab's fragment may appear only after a looper pass, so it is awaited
        // by its tag before the checks run.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("reccommand") != null);
        assertEquals("推荐", text(main.getWindow().getDecorView(), R.id.tv_mainactivity_title));
        assertEquals(View.INVISIBLE, filter.getVisibility());
        // Leaving the shopping tab hides the filter button and hides the shopping fragment rather
        // than removing it.
        assertTrue(shopping(main).isHidden());
        click(main, R.id.btn_mainactivity_person);
        waitFor(() -> main.getFragmentManager().findFragmentByTag("mine") != null);
        Fragment recommend = main.getFragmentManager().findFragmentByTag("reccommand");
        assertEquals("我", text(main.getWindow().getDecorView(), R.id.tv_mainactivity_title));
        assertTrue(recommend.isHidden());
        click(main, R.id.btn_mainactivity_shopping);
        waitFor(() -> !shopping(main).isHidden());
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertTrue(main.getFragmentManager().findFragmentByTag("mine").isHidden());
        // The button of the tab currently shown is disabled.
        assertFalse(main.findViewById(R.id.btn_mainactivity_shopping).isEnabled());
    }

    @Test
    public void recreatingKeepsOneShoppingTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        locate(30.66, 104.06);
        waitFor(() -> shopping(controller.get()) != null);
        controller.recreate();
        // A position is simulated again after recreate, because the activity is now a new
        // instance. After idling, the manager must hold one fragment in all.
        locate(30.66, 104.06);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void filterReloadsTheListByCategoryAndSort() {
        MainActivity main = startMain();
        ShoppingFragment sf = shopping(main);
        click(main, R.id.btn_mainactivity_filter);
        View pop = popup().getContentView();
        pop.findViewById(R.id.ll_mainactivity_popview_eat).performClick();
        // Choosing the eat entry reloads the list with three shops.
        waitFor(() -> sf.shopping.shops.size() == 3);
        assertEquals("李记串串", sf.shopping.shops.get(0).getName());
        ((ToggleButton) pop.findViewById(R.id.btn_mainactivity_popview_switch)).setChecked(false);
        // Turning the switch off keeps three shops but reorders them, so a different shop comes
        // first and shoppingSortBy becomes distance.
        waitFor(() -> sf.shopping.shops.size() == 3 && sf.shopping.shops.get(0).getName().equals("蜀香火锅"));
        assertEquals("distance", sf.shoppingSortBy);
        click(main, R.id.btn_mainactivity_filter);
        popup().getContentView().findViewById(R.id.ll_mainactivity_popview_all).performClick();
        // Choosing all again reloads the list with ten shops.
        waitFor(() -> sf.shopping.shops.size() == 10);
        assertEquals("老茶馆", sf.shopping.shops.get(0).getName());
    }
}
