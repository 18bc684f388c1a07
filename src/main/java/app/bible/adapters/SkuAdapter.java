/*
 * Renders billing SkuDetails as purchase rows with title, description, price with currency code,
 * and a buy button. All buy buttons share one SkuClickListener. Because it is a plain
 * View.OnClickListener, the handler receives only the button and must read the SkuDetails from the
 * button's tag, which onBindViewHolder refreshes on each bind.
 */
package app.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import com.jsm.b4tworld.R;

import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.SkuHolder> {

	private List<SkuDetails> skus;
	private Context context;
	private SkuClickListener listener;

	public SkuAdapter(Context context, List<SkuDetails> skus, SkuClickListener listener) {
		this.context = context;
		this.skus = skus;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return skus.size();
	}

	@Override
	public void onBindViewHolder(SkuHolder holder, int position) {
		SkuDetails sku = skus.get(position);
		// getPrice is the library's formatted price, so a row reads like "$4.99 USD", and the same
		// string is used for accessibility.
		holder.price.setText(sku.getPrice() + " " + sku.getPriceCurrencyCode());
		holder.price.setContentDescription(sku.getPrice() + " " + sku.getPriceCurrencyCode());
		holder.description.setText(sku.getDescription());
		holder.description.setContentDescription(sku.getDescription());
		holder.title.setText(sku.getTitle());
		holder.title.setContentDescription(sku.getTitle());
		// the buy button carries its item for the click listener
		holder.buyButton.setTag(sku);
		holder.buyButton.setContentDescription(context.getString(R.string.comprar));
	}

	@Override
	public SkuHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.sku_items, null);
		SkuHolder holder = new SkuHolder(view);
		view.setTag(holder);
		holder.buyButton.setOnClickListener(listener);
		return holder;
	}

	public class SkuHolder extends RecyclerView.ViewHolder {
		public TextView description;
		public TextView price;
		public Button buyButton;
		public TextView title;

		public SkuHolder(View view) {
			super(view);
			description = view.findViewById(R.id.tvDescricao);
			price = view.findViewById(R.id.tvPreco);
			buyButton = view.findViewById(R.id.btComprar);
			title = view.findViewById(R.id.tvTitle);
			// The listener is attached once per holder; rebinding changes only the button's tag,
			// not its listener.
			buyButton.setOnClickListener(listener);
		}
	}

	/**
	 * This is a sub interface from {@link View.OnClickListener}
	 */
	public interface SkuClickListener extends View.OnClickListener {
	}
}
