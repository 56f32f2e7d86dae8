/*
 * Buys one in-app product through the Play Billing library and records the purchase in Firebase
 * Realtime Database. The product id arrives in the intent. Once the billing connection is ready,
 * two things start side by side: consuming every in-app purchase history record, each logged as a
 * recovery event, and querying the product's details to launch the purchase screen behind a
 * progress dialog. onPurchasesUpdated handles the outcome. Bought items are consumed, written
 * under the purchase event path, and the activity then finishes; cancel and failure set a result
 * code and finish. PushPurchaseEvent builds the path-keyed maps both writes use. ConsumeAsync
 * repeats the history cleanup on its own client and disconnects after the last consume reply.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingActivity extends Activity implements PurchasesUpdatedListener {
    public final static String PRODUCT_ID_TAG = "PRODUCT_ID_TAG";
    public final static int REQUEST_CODE_IN_APP_BILLING_RESULT = 15534;

    /**
     * These match the platform values: -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED, and 1
     * is Activity.RESULT_FIRST_USER. They hide the inherited constants of the same names.
     */
    public final static int RESULT_OK = -1;
    public final static int RESULT_CANCELED = 0;
    public final static int RESULT_FAILED = 1;

    private BillingClient billingClient;
    private ProgressDialog progressDialog;

    private String productId;

    public static void start(Context context , String productId){
        Intent inAppBillingIntent = new Intent(context , InAppBillingActivity.class);
        inAppBillingIntent.putExtra(PRODUCT_ID_TAG , productId);
        context.startActivity(inAppBillingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getIntent().getStringExtra(PRODUCT_ID_TAG);
        // Canceled is set first, so any finish before a purchase outcome, including the empty-id
        // exit below, reports canceled.
        setResult(RESULT_CANCELED);
        if(productId == null || productId.equals("")){
            finish();
            return;
        }

        initBillingClient();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a real exit releases the connection. A pause caused by the purchase screen opening
        // over this activity must keep the client alive so onPurchasesUpdated can arrive.
        if(isFinishing()){
            endConnection();
        }
    }

    public void endConnection(){
        if(billingClient == null) return;
        try{
            // Exceptions from disconnecting are logged and swallowed, so closing never fails
            // because of billing.
            billingClient.endConnection();
        }
        catch (Exception e){
            Log.d("error" , "InAppBillingActivity.endConnection() : " + e.getMessage());
        }
    }

    private void errorFinish(){
        setResult(RESULT_FAILED);
        finish();
    }

    private void initBillingClient(){
        // Exceptions while building or connecting end with RESULT_FAILED. A setup that completes
        // with a non-OK code finishes with the default RESULT_CANCELED instead.
        try{
            // 取得 billingClient
            billingClient = BillingClient.newBuilder(InAppBillingActivity.this)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            // 開始連接
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        // Both calls are asynchronous, so history consumption and the product
                        // query run at the same time.
                        setPurchasesConsume();
                        purchaseFlow();
                    }
                    else{
                        finish();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }


            });
        }
        catch (Exception e){
            Log.d("error" , "InAppBillingActivity.initBillingClient() : " + e.getMessage());
            errorFinish();
        }
    }

    private void setPurchasesConsume(){
        try{
            // 查找 直接未消費的商品
            billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(final BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                            purchasesList != null){
                        for(PurchaseHistoryRecord record : purchasesList){
                            consumePurchases(record);
                        }
                    }
                }
            });
        }
        catch (Exception e){
            Log.d("error" , "InAppBillingActivity.setPurchasesConsume() : " + e.getMessage());
        }
    }

    /**
     * The recovery write has no completion listener, and this path never finishes the activity;
     * that is left to the purchase flow.
     */
    private void consumePurchases(final PurchaseHistoryRecord purchase){
        ConsumeParams consumeParams = getConsumeParams(purchase.getPurchaseToken());

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    PushPurchaseEvent.pushPurchaseRecoveryEvent(PushPurchaseEvent.getPurchaseRecoveryMap(InAppBillingActivity.this , purchase));
                }
            }
        };

        billingClient.consumeAsync(consumeParams , listener);
    }

    private void consumePurchases(final Purchase purchase){
        ConsumeParams consumeParams = getConsumeParams(purchase.getPurchaseToken());
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    PushPurchaseEvent.pushPurchaseEvent(PushPurchaseEvent.getPurchaseMap(InAppBillingActivity.this , purchase), new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError error, DatabaseReference ref) {
                            dismissProgressDialog();
                            finish();
                        }
                    });
                }
            }
        };

        billingClient.consumeAsync(consumeParams , listener);
    }

    private ConsumeParams getConsumeParams(String purchaseToken){
        return ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
    }

    private void purchaseFlow(){
        // Called only from a successful setup, but it still checks readiness. If the client is not
        // ready, nothing happens.
        if(billingClient != null && billingClient.isReady()){
            final List<String> skuList = new ArrayList<>();
            skuList.add(productId);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Only the one product id is queried, as an in-app (not subscription) item.
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                            skuDetailsList != null &&
                            skuDetailsList.size() > 0){
                        for(SkuDetails skuDetails : skuDetailsList){
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();

                            // One purchase screen is launched per returned detail. The progress
                            // dialog then stays up until a purchase outcome dismisses it.
                            billingClient.launchBillingFlow(InAppBillingActivity.this, purchaseParams);
                            showProgressDialog();
                        }
                    }
                    else{
                        finish();
                    }
                }
            });
        }
    }

    private void showProgressDialog(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("購買處理中...\n請勿關閉電源或程式")
                    .build();
        }

        progressDialog.show();
    }

    private void dismissProgressDialog(){
        // The guard makes calls do nothing when the dialog was never built or is already hidden.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
            // Success is reported to the caller and the user before consumption and recording
            // finish. The recording completion later ends the activity.
            setResult(RESULT_OK);

            BaseToast.build(this , "購買成功").show();

            for(Purchase purchase : purchases){
                // Only completed purchases are consumed; pending ones are left as they are.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    consumePurchases(purchase);
                }
            }
        }
        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
            setResult(RESULT_CANCELED);
            dismissProgressDialog();
            finish();
        }
        else{
            setResult(RESULT_FAILED);
            BaseToast.build(this , "購買失敗").show();
            dismissProgressDialog();
            finish();
        }
    }

    private static class PushPurchaseEvent{

        private static String getPackageName(Context context){
            return  context.getPackageName();
        }

        /**
         * Throws if the package cannot be found; both map builders catch this and leave the
         * version field out.
         */
        private static int getVersionCode(Context context) throws Exception{
            return  context.getPackageManager().getPackageInfo(getPackageName(context) , 0).versionCode;
        }

        private static Map<String , Object> getPurchaseMap(Context context , Purchase purchase){
            // Firebase keys cannot contain '.', so dots become underscores. For example, an order
            // id "A.B.C" becomes key "A_B_C".
            String key = purchase.getOrderId().replaceAll("\\." , "_");
            Map<String , Object> map = new HashMap<>();

            // Each entry path is "key/field", so updateChildren writes these fields under one
            // child without replacing other orders at the same level.
            map.put(key+"/orderId" , purchase.getOrderId());
            map.put(key+"/purchaseToken" , purchase.getPurchaseToken());
            map.put(key+"/purchaseTime" , purchase.getPurchaseTime());
            // Only the first product id of the purchase is stored.
            map.put(key+"/sku" , purchase.getSkus().get(0));
            map.put(key+"/signature" , purchase.getSignature());
            map.put(key+"/purchaseState" , purchase.getPurchaseState());
            map.put(key+"/acknowledged" , purchase.isAcknowledged());

            map.put(key+"/packageName" , getPackageName(context));
            map.put(key+"/uid" , UserProfile.get().getUid());

            try{
                map.put(key+"/version" ,  getVersionCode(context));
            }
            catch (Exception e){}

            return map;
        }

        private static Map<String , Object> getPurchaseRecoveryMap(Context context , PurchaseHistoryRecord purchase){
            // The key is the token text before its first dot; for example, "abc.def" gives "abc".
            // Unlike the purchase map, no order id, state or acknowledged flag is stored.
            String key = purchase.getPurchaseToken().split("\\.")[0];
            Map<String , Object> map = new HashMap<>();

            map.put(key+"/purchaseToken" , purchase.getPurchaseToken());
            map.put(key+"/purchaseTime" , purchase.getPurchaseTime());
            map.put(key+"/sku" , purchase.getSkus().get(0));
            map.put(key+"/signature" , purchase.getSignature());

            map.put(key+"/packageName" , getPackageName(context));
            map.put(key+"/uid" , UserProfile.get().getUid());

            try{
                map.put(key+"/version" ,  getVersionCode(context));
            }
            catch (Exception e){}

            return map;
        }

        private static void pushPurchaseEvent(final Map<String , Object> data , final DatabaseReference.CompletionListener completeListener){
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("purchase/purchaseEvent");
            // A null listener uses the overload without a callback, so the write is
            // fire-and-forget.
            if(completeListener != null){
                ref.updateChildren(data, completeListener);
            }
            else{
                ref.updateChildren(data);
            }

        }

        private static void pushPurchaseRecoveryEvent(final Map<String , Object> data){
            // Recovery writes from both consume paths use this form, so their outcome is never
            // checked.
            pushPurchaseRecoveryEvent(data , null);
        }

        private static void pushPurchaseRecoveryEvent(final Map<String , Object> data , final DatabaseReference.CompletionListener completeListener){
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("purchase/purchaseRecoveryEvent");
            if(completeListener != null){
                ref.updateChildren(data , completeListener);
            }
            else{
                ref.updateChildren(data);
            }
        }
    }

    /**
     * Acts as its own listener for the connection, history and update callbacks. Building it
     * starts the connection at once, and no further call is needed.
     */
    static class ConsumeAsync implements PurchasesUpdatedListener, PurchaseHistoryResponseListener, BillingClientStateListener{
        private Context context;
        /**
         * Number of consume replies still expected. Each reply decrements it, and reaching zero
         * ends the connection.
         */
        private long purchasesSize;
        private BillingClient billingClient;

        public ConsumeAsync(Context context){
            super();
            purchasesSize = 0;
            this.context = context;
            initBillingClient();
        }

        @Override
        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    purchasesList != null){
                // For example, 3 records set the count to 3, and the third consume reply brings it
                // to 0, which disconnects.
                purchasesSize = purchasesList.size();
                for(PurchaseHistoryRecord record : purchasesList){
                    consumePurchases(record);
                }
            }
            else{
                // A failed or null history query has nothing to consume, so the connection is
                // released immediately.
                endConnection();
            }
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                setPurchasesConsume();
            }
            else{
                endConnection();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        }

        private void initBillingClient(){
            try{
                // 取得 billingClient
                billingClient = BillingClient.newBuilder(context)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();

                // 開始連接
                billingClient.startConnection(this);
            }
            catch (Exception e){
                Log.d("error" , "InAppBillingActivity.ConsumeAsync.initBillingClient() : " + e.getMessage());
            }
        }

        private void setPurchasesConsume(){
            try{
                // 查找 直接未消費的商品
                billingClient.queryPurchaseHistoryAsync("inapp", this);
            }
            catch (Exception e){
                Log.d("error" , "InAppBillingActivity.ConsumeAsync.setPurchasesConsume() : " + e.getMessage());
            }
        }

        private void consumePurchases(final PurchaseHistoryRecord purchase){
            String purchaseToken = purchase.getPurchaseToken();

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        PushPurchaseEvent.pushPurchaseRecoveryEvent(PushPurchaseEvent.getPurchaseRecoveryMap(context , purchase));
                    }
                    // The count drops for failed consumes too, so one failure does not keep the
                    // connection open.
                    purchasesSize--;
                    if(purchasesSize <= 0){
                        endConnection();
                    }
                }
            };

            billingClient.consumeAsync(consumeParams , listener);
        }

        private void endConnection(){
            if(billingClient == null) return;
            try{
                billingClient.endConnection();
            }
            catch (Exception e){
                Log.d("error" , "InAppBillingActivity.ConsumeAsync.endConnection() : " + e.getMessage());
            }
        }
    }
}
