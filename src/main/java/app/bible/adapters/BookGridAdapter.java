/*
 * Fills a grid of Livro cells with the upper-cased short name in the Livro's own color and a pie
 * chart of read verses over total verses. Binding also attaches a slide-in animation when
 * AppSettings.isAnimationEnabled returns true for the context. Each cell reports taps and long
 * presses to an ItemCallback with the view, its current adapter position and the Livro.
 */
package app.bible.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import az.plainpie.PieView;
import az.plainpie.animation.PieAngleAnimation;

import br.com.cysarel.biblialib.model.Livro;

import callback.ItemCallback;

import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;

import java.util.List;
import java.util.Locale;

public class BookGridAdapter extends RecyclerView.Adapter<BookGridAdapter.BookGridHolder> {

	private List<Livro> livros;
	private Context context;
	private ItemCallback<Livro> listener;

	public BookGridAdapter(Context context, List<Livro> livros, ItemCallback<Livro> listener) {
		this.context = context;
		this.livros = livros;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return livros.size();
	}

	@Override
	public void onBindViewHolder(BookGridHolder holder, int i) {
		Livro livro = livros.get(i);
		// Upper-casing uses the default locale, while the content description keeps the original
		// case.
		holder.shortName.setText(livro.getShortName().toUpperCase(Locale.getDefault()));
		holder.shortName.setContentDescription(livro.getShortName());
		// Color.parseColor throws IllegalArgumentException when getBookColor returns a string it
		// cannot parse as a color, such as one not in "#RRGGBB" form.
		holder.shortName.setTextColor(Color.parseColor(livro.getBookColor()));

		float totalVersiculos = livro.getTotalVersiculos();
		float readVerses = livro.getTotalVersiculosLido();

		// Same ratio as the chart rows: 30 of 120 verses read gives 0.25 and a 25 percent pie.
		float percent = readVerses / totalVersiculos;

		holder.pie.setMaxPercentage(100);
		holder.pie.setPercentage(percent * 100);
		Animation animation = new PieAngleAnimation(holder.pie);
		animation.setDuration(1000);
		holder.pie.startAnimation(animation);

		if (AppSettings.isAnimationEnabled(context)) {
			holder.container.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
		}
	}

	@Override
	public BookGridHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.livro_grid, null);
		BookGridHolder holder = new BookGridHolder(view);
		// The tag lets both listeners recover the holder and read its position when the event
		// fires.
		view.setTag(holder);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					BookGridHolder gridHolder = (BookGridHolder) v.getTag();
					int position = gridHolder.getAdapterPosition();
					listener.onItemClick(v, position, livros.get(position));
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					BookGridHolder gridHolder = (BookGridHolder) v.getTag();
					int position = gridHolder.getAdapterPosition();
					listener.onItemLongClick(v, position, livros.get(position));
				}
				// Returning true consumes the long press, so a tap click is not also delivered for
				// it.
				return true;
			}
		});
		return holder;
	}

	static class BookGridHolder extends RecyclerView.ViewHolder {
		private TextView shortName;
		private PieView pie;
		private View container;

		public BookGridHolder(View view) {
			super(view);
			shortName = view.findViewById(R.id.tvSigla);
			pie = view.findViewById(R.id.pieView);
			container = view.findViewById(R.id.view);
		}
	}
}
