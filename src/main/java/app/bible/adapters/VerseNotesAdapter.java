/*
 * Lists Versiculo items with notes, each row showing a reference title and the text from
 * getVerseNote, with a YoYo fade-in from the left when enabled. The animation runs on every bind
 * while AppSettings.isAnimationEnabled is true, so rows animate again as they scroll back into
 * view. Taps and long presses reach an ItemCallback with the view, current adapter position and
 * Versiculo.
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

import app.bible.lib.core.util.AppSettings;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

public class VerseNotesAdapter extends RecyclerView.Adapter<VerseNotesAdapter.VerseHolder> {

	private List<Versiculo> verses;
	private Context context;
	private ItemCallback<Versiculo> listener;

	public VerseNotesAdapter(Context context, List<Versiculo> verses, ItemCallback<Versiculo> listener) {
		this.context = context;
		this.verses = verses;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return verses.size();
	}

	@Override
	public void onBindViewHolder(VerseHolder holder, int position) {
		Versiculo versiculo = verses.get(position);
		// The title starts with two spaces and puts spaces around the colon. For example, chapter
		// 3 verse 16 becomes "  <full name> 3 : 16", and the same string is the content
		// description.
		holder.title.setText("  " +versiculo.getBook().getFullName() + " " + versiculo.getChapter() + " : " + versiculo.getVerse());
		holder.title.setContentDescription("  " +versiculo.getBook().getFullName() + " " + versiculo.getChapter() + " : " + versiculo.getVerse());
		holder.content.setText(versiculo.getVerseNote());
		holder.content.setContentDescription(versiculo.getVerseNote());
		if(AppSettings.isAnimationEnabled(context)) {
			YoYo.with(Techniques.FadeInLeft).playOn(holder.container);
		}
	}

	@Override
	public VerseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.linha_anotacoes, null);
		VerseHolder verseHolder = new VerseHolder(view);
		view.setTag(verseHolder);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					VerseHolder holder = (VerseHolder)v.getTag();
					// Position is taken at click time from the tagged holder, so it reflects the
					// adapter's current order.
					int position = holder.getAdapterPosition();
					listener.onItemClick(v,position, verses.get(position));
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					VerseHolder holder = (VerseHolder)v.getTag();
					int position = holder.getAdapterPosition();
					listener.onItemLongClick(v,position, verses.get(position));
				}
				// Returning true consumes the long press, so no tap click follows it.
				return true;
			}
		});
		return verseHolder;
	}

	public class VerseHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private TextView content;
		private View container;

		public VerseHolder(View view) {
			super(view);
			content = view.findViewById(R.id.tvConteudo);
			title = view.findViewById(R.id.tvTitle);
			container = view.findViewById(R.id.container);
		}
	}
}
