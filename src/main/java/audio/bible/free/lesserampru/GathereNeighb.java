/*
 * Shows one button that starts the billing flow for the product whose id is the ucyrusDesired
 * string. Billing reports back through onPurchasesUpdated, which either saves the purchase and
 * closes the screen or shows a toast and stays open.
 */
package audio.bible.free.lesserampru;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;

import audio.bible.free.R;
import audio.bible.free.swiftlegions.AppHelper;
import base.BaseActivity;

/**
 * The remove-ads purchase of R.string.ucyrusDesired. Only a purchase that billing reports as paid is
 * recorded, under the keys the other screens read.
 */
public class GathereNeighb extends BaseActivity implements BillingClient.PurchasesUpdatedListener {

    private BillingClient billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button buy = new Button(this);
        buy.setText(R.string.purchase_offer);
        setContentView(buy);
        // This activity is both the context and the listener, so purchase results come back to
        // onPurchasesUpdated on this screen.
        billing = new BillingClient(this, this);
        buy.setOnClickListener(v -> billing.launchBillingFlow(this, getString(R.string.ucyrusDesired)));
    }

    @Override
    public void onPurchasesUpdated(int responseCode, String purchaseToken) {
        // isPurchased and removeAds are the keys AppHelper.isAdFree checks. The name passed to
        // getPreferences is ignored, so the purchase is written to the one shared store, and a
        // toast appears when either the response or the token fails the test.
        if (responseCode == BillingClient.OK && purchaseToken != null) {
            AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName()).edit()
                    .putBoolean("isPurchased", true).putBoolean("noBanner", true).putInt("removeAds", 1)
                    .putString("purchaseInfo", purchaseToken).apply();
            finish();
        } else {
            Toast.makeText(this, R.string.purchase_unpaid, Toast.LENGTH_LONG).show();
        }
    }
}
