/*
 * Binds a list of Livro items into RecyclerView rows, each showing the item's full name and a pie
 * chart filled to the share of getTotalVersiculosLido over getTotalVersiculos. Rows are inflated
 * once per holder in onCreateViewHolder and refilled on every bind, so the pie animation replays
 * whenever a row is rebound. Clicks go through BookClickListener with the Livro at the row's
 * current adapter position.
 */
package app.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import az.plainpie.PieView;
import az.plainpie.animation.PieAngleAnimation;

import br.com.cysarel.biblialib.model.Livro;

import com.jsm.b4tworld.R;

import java.util.List;

public class BookChartAdapter extends RecyclerView.Adapter<BookChartAdapter.BookChartHolder> {

	private List<Livro> books;
	private Context context;
	private BookClickListener listener;

	public BookChartAdapter(Context context, List<Livro> books, BookClickListener listener) {
		this.context = context;
		this.books = books;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return books.size();
	}

	@Override
	public void onBindViewHolder(BookChartHolder holder, int position) {
		Livro livro = books.get(position);
		holder.name.setText(livro.getFullName());
		holder.name.setContentDescription(livro.getFullName());

		float totalVersiculos = livro.getTotalVersiculos();
		float readVerses = livro.getTotalVersiculosLido();

		// Float division: 25 read of 100 gives 0.25, and a zero total does not throw but yields
		// NaN or infinity.
		float percent = readVerses / totalVersiculos;

		// With the maximum fixed at 100, the ratio is scaled to a percentage, so 0.25 draws a
		// quarter pie.
		holder.pie.setMaxPercentage(100);
		holder.pie.setPercentage(percent * 100);
		Animation animation = new PieAngleAnimation(holder.pie);
		animation.setDuration(1000);
		holder.pie.startAnimation(animation);
	}

	@Override
	public BookChartHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_list_charts_books, null);
		final BookChartHolder holder = new BookChartHolder(view);
		// The holder is stored as the tag so the click handler can read the row's adapter position
		// at click time, not a position captured when the view was created.
		view.setTag(holder);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					BookChartHolder bookChartHolder = (BookChartHolder) v.getTag();
					int position = bookChartHolder.getAdapterPosition();
					listener.onBookClick(books.get(position));
				}
			}
		});
		return holder;
	}

	public interface BookClickListener {
		void onBookClick(Livro livro);
	}

	class BookChartHolder extends RecyclerView.ViewHolder {

		private PieView pie;
		private TextView name;

		public BookChartHolder(View view) {
			super(view);
			pie = view.findViewById(R.id.pieView);
			name = view.findViewById(R.id.tvBookName);
		}
	}
}
