/*
 * Lists Versiculo search results, each row showing a reference line built from the Versiculo's
 * book full name, chapter and verse above the verse text. Rows are inflated with the parent's
 * context and hold their SearchResultHolder as the view tag. Taps and long presses pass to an
 * ItemCallback with the view, the row's current adapter position and the Versiculo.
 */
package app.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cysarel.biblialib.model.Versiculo;

import callback.ItemCallback;

import com.jsm.b4tworld.R;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {

	private List<Versiculo> verses;
	private ItemCallback<Versiculo> listener;

	public SearchResultAdapter(Context context, List<Versiculo> verses, ItemCallback<Versiculo> listener) {
		this.verses = verses;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return verses.size();
	}

	@Override
	public void onBindViewHolder(SearchResultHolder holder, int position) {
		Versiculo versiculo = verses.get(position);
		// The reference is the full name, a space, then chapter and verse joined by a colon. For
		// example, chapter 3 verse 16 gives "<full name> 3:16", and the same string is reused as
		// the content description.
		String book = versiculo.getBook().getFullName() +" "+ versiculo.getChapter() +":"+ versiculo.getVerse();
		holder.bookName.setText(book);
		holder.bookName.setContentDescription(book);
		holder.text.setText(versiculo.getText());
		holder.text.setContentDescription(versiculo.getText());
	}

	@Override
	public SearchResultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.linha_pesquisa, null);
		SearchResultHolder searchResultHolder = new SearchResultHolder(view);
		view.setTag(searchResultHolder);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					SearchResultHolder searchResultHolder = (SearchResultHolder)v.getTag();
					// Position is read when the click happens, so it follows inserts or moves made
					// since the row was bound.
					int position = searchResultHolder.getAdapterPosition();
					listener.onItemClick(v,position, verses.get(position));
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(listener != null) {
					SearchResultHolder searchResultHolder = (SearchResultHolder)v.getTag();
					int position = searchResultHolder.getAdapterPosition();
					listener.onItemLongClick(v,position, verses.get(position));
				}
				// Returning true marks the long press as consumed.
				return true;
			}
		});
		return searchResultHolder;
	}

	public class SearchResultHolder extends RecyclerView.ViewHolder {
		private TextView bookName;
		private TextView text;

		public SearchResultHolder(View view) {
			super(view);
			bookName = view.findViewById(R.id.tvLivro);
			text = view.findViewById(R.id.tvTexto);
		}
	}
}
