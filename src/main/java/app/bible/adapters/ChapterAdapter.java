/*
 * Supplies numbered chapter cells to an AdapterView, coloring each Capitulo's label as unread,
 * fully read or selected. getView reuses the passed view and its ChapterHolder tag when one is
 * given, and inflates only when none is.
 */
package app.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cysarel.biblialib.model.Capitulo;
import br.com.cysarel.biblialib.model.Livro;

import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {

	private List<Capitulo> chapters;
	private Livro book;
	private int selectedChapter;
	private Context context;

	public ChapterAdapter(Context context, List<Capitulo> chapters, Livro book, int selectedChapter) {
		this.context = context;
		this.chapters = chapters;
		this.book = book;
		this.selectedChapter = selectedChapter;
	}

	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final Capitulo capitulo = chapters.get(position);
		ChapterHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.numero_capitulo, null);
			holder = new ChapterHolder();
			holder.label = view.findViewById(R.id.tvChapter);
			holder.card = view.findViewById(R.id.cvCapitulo);
			view.setTag(holder);
		} else {
			holder = (ChapterHolder) view.getTag();
		}

		holder.label.setText(String.valueOf(capitulo.getCapituloNumero()));
		// The unread background is always set first so a recycled view never keeps a previous
		// chapter's state. The later checks override it, giving selected precedence over read.
		holder.label.setBackgroundResource(R.drawable.backgroun_capitulo_nao_lido);
		// Read means every verse read and at least one verse: 20 of 20 qualifies, while 0 of 0
		// stays unread.
		if((capitulo.getTotalVersiculos() == capitulo.getTotalVersiculosLidos()) && capitulo.getTotalVersiculosLidos() > 0) {
			holder.label.setBackgroundResource(R.drawable.backgroun_capitulo_lido);
		}
		if (selectedChapter == capitulo.getCapituloNumero()) {
			holder.label.setBackgroundResource(R.drawable.backgroun_capitulo_selecionado);
		}
		AppSettings.isChapterAnimationEnabled(context);
		holder.label.setContentDescription(String.valueOf(capitulo.getCapituloNumero()));
		return view;
	}

	class ChapterHolder {
		TextView label;
		View card;
	}
}
