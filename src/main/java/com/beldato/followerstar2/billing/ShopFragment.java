/*
 * Builds the shop list when its view is created, from MainActivity's current SKU details. It
 * appends one button per SKU, labelled with the SKU id, and a tap hands that SKU to
 * BillingManager.purchase.
 */
package com.beldato.followerstar2.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.SkuDetails;
import com.beldato.followerstar2.BaseFragment;
import com.beldato.followerstar2.R;

/**
 * The coin shop: one button for each SKU that BillingManager listed; a tap starts its purchase.
 */
public class ShopFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout list = view.findViewById(R.id.shop_list);
        // The list is read once. SKU details that arrive later show only when the shop is opened
        // again, for example by another Navigation.open(2).
        for (final SkuDetails details : getMainActivity().getSkuDetails()) {
            Button button = new Button(getContext());
            button.setText(details.getSku());
            button.setOnClickListener(v -> getMainActivity().getBillingManager().purchase(details.getSku()));
            list.addView(button);
        }
    }
}
