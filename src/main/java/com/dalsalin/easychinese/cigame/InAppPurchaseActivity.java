/*
 * Lists the app's in-app products and lets the user buy them through the Play billing service.
 * onCreate binds the service. Once it connects, a background task queries SKU details and fills
 * the list with one row per product. A row is marked purchased and disabled when its product id
 * already has a non-empty value in the "PlayActivity" preferences. Tapping a row shows a
 * confirmation dialog whose purchase button starts the billing flow under request code 1001, and
 * onActivityResult stores the returned order id under the product id and refreshes the list. The
 * options menu edits the same preference keys directly.
 */
package com.dalsalin.easychinese.cigame;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseActivity extends ListActivity
{
    /**
     * Billing service stub. It is null until onServiceConnected runs and null again after a
     * disconnect, and both the SKU query and the buy-intent request go through it.
     */
    IInAppBillingService mService;
    /**
     * Progress dialog shown while a purchase flow runs. It is set in the purchase button handler
     * and dismissed and cleared in onActivityResult for request code 1001.
     */
    ProgressDialog _pd;

    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Assigned before the task is started because doInBackground calls getSkuDetails on
            // it.
            mService = IInAppBillingService.Stub.asInterface(service);
            // The SKU query is a remote call, so it runs off the main thread while a progress
            // dialog covers the list. Dismissing the dialog and setting the adapter happen back on
            // the main thread in onPostExecute.
            new AsyncTask<Void, Void, Bundle>()
            {
                // Shadows the activity's _pd field, so this loading dialog is separate from the
                // purchase-in-progress dialog.
                ProgressDialog _pd;
                
                @Override
                protected void onPreExecute()
                {
                    _pd = ProgressDialog.show(InAppPurchaseActivity.this, "", getString(R.string.iap_loading));
                }
                
                @Override
                protected Bundle doInBackground(Void... params)
                {
                    // Two product ids are built from the package name, e.g. package p gives
                    // p.iap.playall and p.iap.xtralvl. The four reserved android.test ids follow
                    // them in the query.
                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add(getPackageName() + ".iap.playall");
                    skuList.add(getPackageName() + ".iap.xtralvl");
                    Log.i("IAPA", "sku1=" + skuList.get(0));
                    Log.i("IAPA", "sku2=" + skuList.get(1));
                    skuList.add("android.test.purchased");
                    skuList.add("android.test.canceled");
                    skuList.add("android.test.refunded");
                    skuList.add("android.test.item_unavailable");
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skuList);
                    Bundle skuDetails = null;
                    try
                    {
                        // API version 3 with item type inapp. On a RemoteException skuDetails
                        // stays null, and onPostExecute then leaves the list without an adapter.
                        skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", query);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    return skuDetails;
                }
                
                @Override
                protected void onPostExecute(Bundle skuDetails)
                {
                    _pd.dismiss();
                    // A null bundle or a response code other than 0 sets no adapter, so after the
                    // loading dialog closes the list stays empty.
                    if (skuDetails != null)
                    {
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == 0)
                        {
                            ArrayList<JSONObject> items = new ArrayList<JSONObject>();
                            // Each entry is a JSON string. Entries that fail to parse are logged
                            // and skipped, so the list can be shorter than the returned details.
                            ArrayList<String> jsonList = skuDetails.getStringArrayList("DETAILS_LIST");
                            for (String json: jsonList) {
                                try
                                {
                                    JSONObject jo = new JSONObject(json);
                                    items.add(jo);
                                } catch (JSONException e) { e.printStackTrace(); }
                            }
                            // Rows use the built-in two-line layout: text1 holds title and price,
                            // and text2 holds the purchase state.
                            setListAdapter(new ArrayAdapter<JSONObject>(getBaseContext(), android.R.layout.two_line_list_item, android.R.id.text1, items)
                            {
                                // Preferences are fetched lazily on the first getView call and
                                // reused for every later row.
                                SharedPreferences _sp = null;
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent)
                                {
                                    View v = super.getView(position, convertView, parent);
                                    TextView title = (TextView)v.findViewById(android.R.id.text1);
                                    TextView desc = (TextView)v.findViewById(android.R.id.text2);
                                    JSONObject jo = getItem(position);
                                    try
                                    {
                                        // A title X with price Y is shown as "X (Y)".
                                        title.setText(jo.getString("title") + " (" + jo.getString("price") + ")");
                                        if (_sp == null)
                                            _sp =getSharedPreferences("PlayActivity", MODE_PRIVATE);
                                        // A product counts as purchased when its productId maps to
                                        // any non-empty string, either the order id saved by
                                        // onActivityResult or the value written from the options
                                        // menu. A missing key defaults to empty and shows as
                                        // available.
                                        boolean isPurchase = _sp.getString(jo.getString("productId"), "").length() > 0;
                                        desc.setText(isPurchase ? R.string.iap_purchased : R.string.iap_available);
                                        // Disabling the row view is how a bought item is shown as
                                        // no longer selectable.
                                        v.setEnabled(!isPurchase);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    return v;
                                }
                            });
                        }
                    }
                }
            }.execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If binding fails, the activity stays open with an empty list. The error dialog's OK
        // button only closes the dialog.
        if (!bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"), this.mServiceConn, BIND_AUTO_CREATE))
        {
            new AlertDialog.Builder(this).setTitle(R.string.iap_error).setMessage(R.string.iap_unsupported)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {}
                    }).show();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Rows hold the parsed SKU JSON objects, so title, description, price and productId come
        // straight from the billing response. If any of these keys is missing, the JSONException
        // is swallowed and no dialog appears.
        final JSONObject jo = (JSONObject)l.getAdapter().getItem(position);
        try {
            new AlertDialog.Builder(this)
                .setTitle(jo.getString("title"))
                .setMessage(jo.getString("description") + "\n\n" + jo.getString("price"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.iap_purchase, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Requests a buy intent for the row's productId with a fixed developer
                            // payload. A non-zero response code leads to nothing being shown.
                            Bundle buyBundle = mService.getBuyIntent(3, getPackageName(), jo.getString("productId"), "inapp", "developer_payload");
                            int response = buyBundle.getInt("RESPONSE_CODE");
                            if (response == 0)
                            {
                                PendingIntent pendingIntent = (PendingIntent)buyBundle.getParcelable("BUY_INTENT");
                                _pd = ProgressDialog.show(InAppPurchaseActivity.this, "", "Transaction in Progress");
                                // Request code 1001 ties this flow to onActivityResult, which
                                // dismisses the progress dialog shown just before.
                                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                            }
                        }
                        catch (RemoteException e) { } catch (IntentSender.SendIntentException e) { e.printStackTrace(); } catch (JSONException e) {}
                    }
                }
                ).setNegativeButton(android.R.string.cancel, null).show();
        } catch (JSONException e) { }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (this.mServiceConn != null) {
            unbindService(this.mServiceConn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the purchase flow result is handled here. A cancelled result only removes the
        // progress dialog.
        if (requestCode == 1001)
        {
            _pd.dismiss();
            _pd = null;
            if (resultCode != RESULT_CANCELED)
            {
                try
                {
                    // The purchase data JSON carries productId and orderId, and the order id
                    // becomes the stored value that getView checks. notifyDataSetChanged then
                    // redraws the rows, so the bought item turns purchased and disabled.
                    JSONObject jo = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    SharedPreferences sp = getSharedPreferences("PlayActivity", MODE_PRIVATE);
                    sp.edit().putString(jo.getString("productId"), jo.getString("orderId")).commit();
                    @SuppressWarnings("unchecked")
                    ArrayAdapter<JSONObject> aa = (ArrayAdapter<JSONObject>)getListAdapter();
                    aa.notifyDataSetChanged();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.i("IAPA", "onCreateOptionsMenu");
        // Item ids 0, 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(0, 0, 0, "Enable playall");
        menu.add(0, 1, 0, "Enable xtralvl");
        menu.add(0, 2, 0, "Reset all");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        SharedPreferences sp = getSharedPreferences("PlayActivity", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        int itemid = item.getItemId();
        // Ids 0 and 1 store a fixed non-empty value under a product key, which getView reads as
        // purchased. Id 2 removes both keys, so both rows show as available again.
        if (itemid == 0)
            e.putString(getPackageName() + ".iap.playall", "1234");
        else if (itemid == 1)
            e.putString(getPackageName() + ".iap.xtralvl", "1234");
        else if (itemid == 2) {
            e.remove(getPackageName() + ".iap.playall");
            e.remove(getPackageName() + ".iap.xtralvl");
        }
        e.commit();
        try {
            // getListAdapter returns null until the SKU query has set an adapter, hence the caught
            // NullPointerException. The preference commit above has already happened in that case.
            @SuppressWarnings("unchecked")
            ArrayAdapter<String> aa = (ArrayAdapter<String>)getListAdapter();
            aa.notifyDataSetChanged();
        } catch (NullPointerException ne) {}
           
        return true;
    }

}
