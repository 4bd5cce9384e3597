/*
 * Holds one PurchaseInfo for a payment fragment. Subclasses pass it in through arguments built by
 * makePurchaseBundle and read it with getPurchaseInfo, and it is kept across recreation through
 * the saved-state bundle.
 */
package com.dornetor.sdk.base.fragment.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dornetor.sdk.pgbase.data.payment.PurchaseInfo;

public class BasePaymentFragment extends Fragment {
    private static final String EXTRA_PURCHASE_INFO = "PurchaseInfo";

    /**
     * This is null until onCreate restores it or getPurchaseInfo fills it.
     */
    private PurchaseInfo mInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mInfo = (PurchaseInfo) savedInstanceState
                    .getSerializable(EXTRA_PURCHASE_INFO);
        }
    }

    /**
     * Checks the cached value first, then the arguments, then falls back to an empty PurchaseInfo.
     * It never returns null, and later calls share the same object.
     */
    protected PurchaseInfo getPurchaseInfo() {
        if (mInfo != null) {
            return mInfo;
        }

        Bundle b = getArguments();
        if (b != null) {
            mInfo = (PurchaseInfo) b.getSerializable(EXTRA_PURCHASE_INFO);
        }

        if (mInfo == null) {
            mInfo = new PurchaseInfo();
        }
        return mInfo;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_PURCHASE_INFO, mInfo);
    }

    protected Bundle makePurchaseBundle(PurchaseInfo info) {
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_PURCHASE_INFO, info);
        return b;
    }
}
