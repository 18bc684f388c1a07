/*
 * Shows the available products in a one-column list and starts a purchase for the one tapped.
 * onCreate binds the adapter to the shared products list, asks the BillingManager singleton for
 * product details with this activity as listener, and shows a progress dialog. onSkuDetailsLoaded
 * refills that list in place and hides the dialog. Any exception during setup, loading or purchase
 * finishes the activity, and onDestroy releases the billing manager.
 */
package br.com.cysarel.biblialib.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jsm.b4tworld.R;

import app.bible.adapters.SkuAdapter;
import app.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends BaseActivity implements SkuAdapter.SkuClickListener, BillingManager.PurchaseListener {
	private RecyclerView.LayoutManager layoutManager;
	private SkuAdapter productAdapter;
	private List<SkuDetails> products = new ArrayList<>();
	private RecyclerView recyclerView;
	private ProgressDialog progressDialog;
	private BillingManager billingManager;

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private void showProgress() {
		// The dialog is created on first use, indeterminate and cancelable by the user, and reused
		// afterwards.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, "Wait!", "Loading.....", true, true);
		if (! progressDialog.isShowing())
			progressDialog.show();
	}

	public void purchase(SkuDetails skuDetails) {
		try {
			billingManager.purchase(skuDetails);
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onSkuDetailsLoaded(List<SkuDetails> skuDetails) {

		try {
			products.clear();
			// The adapter holds this same list, so it is refilled in place before notifying.
			products.addAll(skuDetails);
			productAdapter.notifyDataSetChanged();

			hideProgress();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onPurchasesLoaded(List<Purchase> purchases) {

	}

	@Override
	public void onClick(View v) {
		try {
			// Each item view carries its SkuDetails as its tag; a failed cast or purchase error is
			// only logged here.
			SkuDetails skuDetails = (SkuDetails) v.getTag();
			purchase(skuDetails);
		} catch (Exception e) {
			Log.e("BillingActivity", e.getMessage(), e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.comprar);

		// A grid with a span count of 1 lays the products out in a single column.
		layoutManager = new GridLayoutManager(this, 1);
		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		productAdapter = new SkuAdapter(this, products, this);
		recyclerView.setAdapter(productAdapter);
		try {
			billingManager = BillingManager.getInstance(this);
			billingManager.loadSkuDetails(this);

			showProgress();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (billingManager != null)
			billingManager.destroy();

		productAdapter = null;
		products = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
