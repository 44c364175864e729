// Stand-in for Google Play's billing service: billing is not rebuilt. It lists every product asked
// for and answers every purchase unpaid, unless a test's own call to approvePurchases() has approved it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_UNPAID = 1;

	private final Context _context;
	private boolean _approved = false;

	public InAppBillingServiceStandIn(Context context) {
		_context = context;
	}

	public void approvePurchases() {
		_approved = true;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add(new JSONObject().put("productId", sku).put("type", type)
						.put("title", sku.substring(sku.lastIndexOf('.') + 1)).put("price", "US$0.99")
						.put("description", "In-app product " + sku).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESPONSE_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", _approved ? RESPONSE_OK : RESPONSE_UNPAID);
		if (_approved) {
			Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku)
					.putExtra("developerPayload", developerPayload);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(_context, 0, purchase, 0));
		}
		return answer;
	}
}
