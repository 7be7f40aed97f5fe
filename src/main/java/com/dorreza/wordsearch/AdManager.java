/*
 * Wraps in-app billing for a single ad-removal product, "noads01". startAds must run first: it
 * creates the billing manager, whose listener reads and saves activation through AdsManager and
 * posts message 1 to the handler after a purchase. Until then removeAds and pauseAds do nothing.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.DraviZo.AdsManager;
import com.DraviZo.BillingManager;

public class AdManager {
    private BillingManager adHelper = null;

    public void removeAds(){
        // Does nothing if startAds has not created the billing manager yet.
        if (adHelper != null) adHelper.buyItem("noads" + "01", false);
    }


    public void startAds(Activity activity, Handler messageHandler, boolean masked){
        //Initialize in-app billing
        adHelper = new BillingManager(activity, new BillingManager.BillingListener() {
            @Override
            public void onPurchased() {
                // Activation is saved before the handler is told, so a receiver that checks
                // AdsManager.isActivated already sees the purchase.
                AdsManager.saveActivation(activity);
                if (messageHandler != null) messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onProductsLoaded() {

            }

            @Override
            public void onItemPurchased(String s) {

            }

            @Override
            public boolean isPurchased() {
                // Purchase state comes from the saved activation, not from the store.
                return AdsManager.isActivated(activity);
            }
        });

         adHelper.queryProduct("noads" + "01"); //query the no ads product
    }

    public void pauseAds(){
        if (adHelper != null) adHelper.destroy();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }
}
