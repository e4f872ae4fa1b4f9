/*
 * Tests the shop screen opened from the launcher's Shop button. It checks which of two item views
 * shows on the current weekday. Tapping the item must leave the saved ad flag at 0 with no toast.
 * A successful purchase callback must set the flag to 1 and show a toast, and the close button
 * must finish the screen.
 */
package com.zalveren.pianosymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalveren.pianosymbol.util.ConstSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShopGameActivityTest {

    /** Today's item shows; buying reaches the billing stand-in, which answers unpaid, so ads stay on. */
    @Test
    public void shopShowsTodaysItemAndAnUnpaidPurchaseKeepsTheAds() {
        Application app = RuntimeEnvironment.getApplication();
        SongScreens.startLauncher().findViewById(R.id.ll_btn_Shop).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopGameActivity.class.getName(), opened.getComponent().getClassName());
        ShopGameActivity shop = Robolectric.buildActivity(ShopGameActivity.class, opened).setup().get();

        // The expected item depends on the real day the test runs. Saturday or Sunday expects
        // rl_item_buy_sell and any other day rl_item_buy_full, so each run covers only one branch.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        View item = shop.findViewById(weekend ? R.id.rl_item_buy_sell : R.id.rl_item_buy_full);
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals(View.GONE, shop.findViewById(weekend ? R.id.rl_item_buy_full : R.id.rl_item_buy_sell).getVisibility());
        item.performClick();
        // Read with a default of 0, so an unset flag reads the same as unpaid.
        assertEquals(0, ConstSaveData.GetDataTypeNumberByName(app, ConstSaveData.DATA_REMOVE_ADS, 0));
        assertNull(ShadowToast.getLatestToast());

        // What a completed purchase would report.
        shop.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase()));
        assertEquals(1, ConstSaveData.GetDataTypeNumberByName(app, ConstSaveData.DATA_REMOVE_ADS, 0));
        assertEquals(app.getString(R.string.text_success_buy), ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.iv_Close).performClick();
        assertTrue(shop.isFinishing());
    }
}
