/*
 * Shows a shop screen offering one of two in-app products that remove ads, and which one is
 * offered depends on the day of the week. onCreate sets the UI language, connects a BillingClient
 * whose listener is this activity, and wires the close button and the two product rows. Tapping a
 * row calls pressBuyIAPByID, which needs the billingClient built in onCreate and launches the
 * billing flow for that row's product id. The result comes back through onPurchasesUpdated, which
 * stores the remove-ads flag in saved data and shows a success toast.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;

import java.util.Calendar;
import java.util.List;

public class ShopGameActivity extends Activity implements PurchasesUpdatedListener {

    private RelativeLayout rl_item_buy_full;
    private RelativeLayout rl_item_buy_sell;

    private BillingClient billingClient;

    /**
     * Product ids passed as the SKU to the billing flow: the full id is bought from the weekday
     * row and the sell id from the weekend row.
     */
    private String id_iap_buy_full = "piano_iap_remove_ads_full_2_5";
    private String id_iap_buy_sell= "piano_iap_remove_ads_sell_0_99";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Configuration config = getResources().getConfiguration();
        String lang_ = config.locale.getLanguage();
        // Any device language other than Vietnamese falls back to English.
        if (lang_.equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }

        setContentView(R.layout.activity_shop_game);

        // Registering this activity as the listener sends every purchase result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(ShopGameActivity.this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int i) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


        ImageView im_back =(ImageView) findViewById(R.id.iv_Close);
        im_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());

                finish();
            }});


        rl_item_buy_full = (RelativeLayout) findViewById(R.id.rl_item_buy_full);
        rl_item_buy_sell = (RelativeLayout) findViewById(R.id.rl_item_buy_sell);

        // The discounted item is offered only on weekends
        try {
            Calendar calendar = Calendar.getInstance();
            int dow = calendar.get(Calendar.DAY_OF_WEEK);
            // Each branch shows one row and hides the other. For example, SATURDAY or SUNDAY shows
            // the sell row, while MONDAY shows the full row.
            if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
                rl_item_buy_full.setVisibility(View.GONE);
                rl_item_buy_sell.setVisibility(View.VISIBLE);
            } else {
                rl_item_buy_full.setVisibility(View.VISIBLE);
                rl_item_buy_sell.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            rl_item_buy_full.setVisibility(View.VISIBLE);
            rl_item_buy_sell.setVisibility(View.GONE);
        }


        rl_item_buy_full.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());

                pressBuyIAPByID(id_iap_buy_full);
            }});


        rl_item_buy_sell.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());

                pressBuyIAPByID(id_iap_buy_sell);
            }});

    }

    /**
     * Builds an in-app (not subscription) purchase request for the given product id and hands it
     * to the billing client, which shows the purchase dialog over this activity.
     */
    private void pressBuyIAPByID(String iap_id) {
        BillingFlowParams paramsPurchase = BillingFlowParams.newBuilder().setSku(iap_id).setType(BillingClient.SkuType.INAPP).build();
        billingClient.launchBillingFlow(ShopGameActivity.this, paramsPurchase);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }


    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if(responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()){
            ConstSaveData.SaveDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 1);
            Toast.makeText(getApplicationContext(), getString(R.string.text_success_buy), Toast.LENGTH_LONG).show();
        }
    }

}
