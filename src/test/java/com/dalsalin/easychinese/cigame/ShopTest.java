/*
 * Exercises the in-app shop against the billing service that Host.setUp binds for the billing
 * intent. The shop is opened from the level picker's iapButton and waited on until its product
 * adapter exists. Rows are bought by an item click plus the confirm dialog, and whether the
 * service approves purchases decides if a buy intent comes back.
 */
package com.dalsalin.easychinese.cigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private AlphabetSelectionActivity selection;
	private String xtralvl;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		xtralvl = RuntimeEnvironment.getApplication().getPackageName() + ".iap.xtralvl";
		selection = Robolectric.setupActivity(AlphabetSelectionActivity.class);
	}

	/**
	 * The product list fills after a background fetch, so await polls for the adapter instead of
	 * reading it at once.
	 */
	private InAppPurchaseActivity openShop() throws Exception {
		selection.findViewById(R.id.iapButton).performClick();
		InAppPurchaseActivity shop = Host.next(selection);
		Host.await(() -> shop.getListAdapter() != null);
		return shop;
	}

	/**
	 * Rows are JSONObject items, and the index is found by productId so the test does not depend
	 * on the order of the six products.
	 */
	private static int position(ListAdapter products, String sku) throws Exception {
		for (int i = 0; i < products.getCount(); i++) {
			if (((JSONObject) products.getItem(i)).getString("productId").equals(sku)) {
				return i;
			}
		}
		throw new AssertionError(sku + " not listed");
	}

	/**
	 * Builds the row view fresh from the adapter and reads its second line, which holds the
	 * purchase state text.
	 */
	private static String state(InAppPurchaseActivity shop, int position) {
		View row = shop.getListAdapter().getView(position, null, shop.getListView());
		return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
	}

	private void buy(InAppPurchaseActivity shop, int position) {
		ListView list = shop.getListView();
		// Item click with a null view and an id equal to the position; the confirm dialog's
		// positive button then asks the service for a buy intent.
		list.performItemClick(null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsProductsAndBuyingIsAnsweredUnpaid() throws Exception {
		InAppPurchaseActivity shop = openShop();
		assertEquals(6, shop.getListAdapter().getCount());
		int extra = position(shop.getListAdapter(), xtralvl);
		assertEquals(shop.getString(R.string.iap_available), state(shop, extra));
		buy(shop, extra);
		// Without approval no buy intent comes back, so no intent sender is launched and nothing
		// is stored.
		assertNull(shadowOf(shop).getLastIntentSenderRequest());
		assertFalse(shop.getSharedPreferences("PlayActivity", 0).contains(xtralvl));
	}

	@Test
	public void approvedPurchaseIsStoredAndOpensExtraLevels() throws Exception {
		// Set before opening the shop so that the buy call returns an intent to launch.
		Host.billing.approvePurchases();
		InAppPurchaseActivity shop = openShop();
		int extra = position(shop.getListAdapter(), xtralvl);
		buy(shop, extra);
		assertNotNull(shadowOf(shop).getLastIntentSenderRequest());
		// Plays back the billing screen's answer: request code 1001, RESULT_OK and purchase JSON
		// whose orderId is then stored under the product key.
		Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA",
				new JSONObject().put("orderId", "order-7").put("productId", xtralvl).toString());
		shadowOf(shop).callOnActivityResult(1001, Activity.RESULT_OK, paid);
		SharedPreferences sp = shop.getSharedPreferences("PlayActivity", 0);
		assertEquals("order-7", sp.getString(xtralvl, ""));
		assertEquals(shop.getString(R.string.iap_purchased), state(shop, extra));

		// After finish, the result goes back to the selection screen, which should then show slots
		// 4 to 7 as locked instead of for sale, and the play screen it opens should have no
		// banner.
		shop.finish();
		Host.finish(selection, shop);
		for (int slot = 4; slot < 8; slot++) {
			assertEquals(selection.getString(R.string.as_locked), LevelSelectionTest.label(selection, slot));
		}
		selection.findViewById(R.id.rankButton).performClick();
		// 1100 ms covers the delay before rankButton starts play.
		PlayTest.idle(1100);
		assertEquals(0, AdTest.banners(Host.next(selection)));
	}

	@Test
	public void unbindableServiceShowsUnsupported() throws Exception {
		// With the billing action unbindable, opening the shop shows the unsupported message
		// instead of a product list.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Host.BILLING);
		selection.findViewById(R.id.iapButton).performClick();
		InAppPurchaseActivity shop = Host.next(selection);
		assertEquals(shop.getString(R.string.iap_unsupported),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
