/*
 * Shows each Livro as a row with short and full names, a progress bar and a two-decimal percentage
 * of verses read, and can flip the row in with a YoYo animation. The list may be null, in which
 * case the adapter reports no rows and onBindViewHolder is never reached. Taps and long presses go
 * to an ItemCallback together with the view, the row's current adapter position and the Livro.
 */
package app.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cysarel.biblialib.model.Livro;

import callback.ItemCallback;

import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

public class BookProgressAdapter extends RecyclerView.Adapter<BookProgressAdapter.BookProgressHolder> {

	private static final String SIMBOLO = " %";
	private List<Livro> books;
	private Context context;
	private ItemCallback<Livro> listener;

	public BookProgressAdapter(Context context, List<Livro> books, ItemCallback<Livro> listener) {
		this.context = context;
		this.books = books;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public void onBindViewHolder(BookProgressHolder holder, int position) {
		Livro livro = books.get(position);
		// Max is set before progress because ProgressBar clamps progress to the current max. A
		// recycled bar with a smaller old max would otherwise cut the value.
		holder.progress.setMax(livro.getTotalVersiculos());
		holder.progress.setProgress(livro.getTotalVersiculosLido());
		holder.shortName.setText(livro.getShortName());
		holder.shortName.setContentDescription(livro.getShortName());
		holder.fullName.setText(livro.getFullName());
		holder.fullName.setContentDescription(livro.getFullName());
		// Both counts are cast to float so this is not integer division: 1 of 3 gives 0.333 here
		// but would give 0 with ints.
		float calc = (float) livro.getTotalVersiculosLido() / (float) livro.getTotalVersiculos();
		// The format uses the default locale, so 1 of 3 becomes "33.33" or "33,33" before SIMBOLO
		// appends " %".
		String read = String.format("%.2f", calc * 100);
		holder.percent.setText(read.concat(SIMBOLO));
		if(AppSettings.isAnimationEnabled(context)) {
			YoYo.with(Techniques.FlipInX).playOn(holder.container);
		}
	}

	@Override
	public BookProgressHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Unlike the stored context field, the inflater here takes the parent's context.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.livros_linha, null);
		BookProgressHolder bookProgressHolder = new BookProgressHolder(view);
		view.setTag(bookProgressHolder);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					BookProgressHolder progressHolder = (BookProgressHolder)v.getTag();
					int position = progressHolder.getAdapterPosition();
					listener.onItemClick(v, position, books.get(position));
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(listener != null) {
					BookProgressHolder progressHolder = (BookProgressHolder)v.getTag();
					int position = progressHolder.getAdapterPosition();
					listener.onItemLongClick(v, position, books.get(position));
				}
				return true;
			}
		});
		return bookProgressHolder;
	}

	public class BookProgressHolder extends RecyclerView.ViewHolder {
		private TextView shortName;
		private TextView fullName;
		private TextView percent;
		private ProgressBar progress;
		private View container;

		public BookProgressHolder(View view) {
			super(view);
			shortName = view.findViewById(R.id.tvSigla);
			fullName = view.findViewById(R.id.tvNome);
			percent = view.findViewById(R.id.tvPercentual);
			progress = view.findViewById(R.id.progressBar);
			container = view.findViewById(R.id.viewContainer);
		}
	}
}
