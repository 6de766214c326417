/*
 * Builds the app's shared objects once in onCreate, in the order they need one another. The config
 * is read first, since WebRequests takes its URLs from it and the SKU list comes from it. Then
 * come the toolbar, Navigation and the transport, then the server listeners, then billing. Screens
 * reach all of these through the getters. Server events drive the billing cleanup: a purchase the
 * server already knows is consumed, and one it has credited is removed. onDestroy unregisters both
 * listeners from the static ServerEvents list, which would otherwise keep holding them.
 */
package com.beldato.followerstar2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.beldato.followerstar2.billing.BillingManager;
import com.beldato.followerstar2.network.ServerEvents;
import com.beldato.followerstar2.network.WebRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one activity: toolbar with the coin count, the screen container and the navigation.
 * It holds the configuration, the account, the transport and the billing manager.
 */
public class MainActivity extends AppCompatActivity implements ServerEvents.Listener {
    private final Account account = new Account();
    private final List<ApiClient> apiClients = new ArrayList<>();
    /**
     * Replaced as a whole by the BillingManager callback. ShopFragment reads it only when its view
     * is made, so it can still be empty on the first visit.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();
    private JSONObject config;
    private ToolbarCoinsView toolbarCoinsView;
    private Navigation navigation;
    private WebRequests webRequests;
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.config), "UTF-8")) {
            // The \A delimiter makes next() return the whole resource as one token. Malformed JSON
            // stops start-up, with the resource name as the message.
            config = new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException("res/raw/config.json", e);
        }
        toolbarCoinsView = new ToolbarCoinsView(findViewById(R.id.toolbar), this);
        navigation = new Navigation(this, toolbarCoinsView);
        webRequests = new WebRequests(this);
        ServerEvents.register(toolbarCoinsView);
        ServerEvents.register(this);

        List<String> skus = new ArrayList<>();
        // The config must hold a "skus" array, because optJSONArray returns null otherwise and
        // length() below would throw.
        JSONArray skuArray = config.optJSONArray("skus");
        for (int i = 0; i < skuArray.length(); ++i) {
            skus.add(skuArray.optString(i));
        }
        billingManager = new BillingManager(this, skus, details -> skuDetails = details,
                webRequests::sendServerRequest);
        // Only on a fresh start: after recreation the fragment manager restores the previous
        // screen itself.
        if (savedInstanceState == null) {
            navigation.open(0);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up always reopens the home screen as a new fragment and never pops a back stack;
        // Navigation never adds entries to one.
        navigation.open(0);
        return true;
    }

    @Override
    public void onServerEvent(String event, JSONObject data) {
        // A purchase the server knows of is consumed; once the server has credited it, it is removed.
        if (event.equals("purchase_exists_response")) {
            billingManager.consumePurchase(data.optString("purchaseToken"));
        } else if (event.equals("purchase_consumed_response")) {
            billingManager.removePurchase(data.optString("purchaseToken"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServerEvents.unregister(toolbarCoinsView);
        ServerEvents.unregister(this);
        billingManager.destroy();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public JSONObject getConfig() {
        return config;
    }

    public Account getAccount() {
        return account;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public WebRequests getWebRequests() {
        return webRequests;
    }

    public List<ApiClient> getApiClients() {
        return apiClients;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public List<SkuDetails> getSkuDetails() {
        return skuDetails;
    }
}
