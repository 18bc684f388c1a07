/*
 * Backs an expandable list whose groups are languages and whose children are the Bible versions
 * listed for each language. Both collections come from the data object passed to the constructor.
 * Every child lookup takes the language at the group index and looks it up in the map, so each
 * language in the list needs an entry there. Row views are recycled through holder objects kept in
 * the view tag. Taps and long presses on a version row are forwarded to the VersionListener with
 * the version at that position.
 */
package app.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.DadosBibliaVersao;
import br.com.cysarel.biblialib.model.Idioma;

import com.jsm.b4tworld.R;

import java.util.List;
import java.util.Map;

public class VersionListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Idioma> languages;
	private Map<Idioma, List<BibliaVersao>> versionsByLanguage;
	private VersionListener listener;

	public VersionListAdapter(Context context, DadosBibliaVersao dados, VersionListener listener) {
		this.languages = dados.getIdiomas();
		this.versionsByLanguage = dados.getMapa();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Resolves a position by taking the group's language and then the child index in that
	 * language's list; the click listeners call this when the event fires instead of keeping vrs.
	 */
	public BibliaVersao getVersion(int indexGroup, int indexChild){
		return versionsByLanguage.get(languages.get(indexGroup)).get(indexChild);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this.versionsByLanguage.get(this.languages.get(groupPosition)).
				get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids come from the version's own id, which hasStableIds relies on.
		return this.versionsByLanguage.get(this.languages.get(groupPosition)).
				get(childPosition).getId();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		final BibliaVersao vrs = this.versionsByLanguage.get(this.languages.get(groupPosition)).
				get(childPosition);

		VersionHolder holder;

		// A new row is inflated and its three views are cached in a holder; a recycled row reuses
		// the holder from its tag.
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(this.context);
			// Passing null as the parent means the layout params of the row's root element are not
			// applied.
			convertView = inflater.inflate(R.layout.versoes_row, null);

			holder = new VersionHolder();
			convertView.setTag(holder);

			holder.icon = convertView.findViewById(R.id.ivIcon);
			holder.name = convertView.findViewById(R.id.tvNome);
			holder.siglaYear = convertView.findViewById(R.id.tvSiglaAno);

		} else {
			holder = (VersionHolder) convertView.getTag();
		}

		// listeners are rebound on every call because row views get recycled
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!= null){
					listener.onVersionClick(getVersion(groupPosition, childPosition));
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(listener!= null){
					listener.onVersionLongClick(getVersion(groupPosition, childPosition));
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		holder.siglaYear.setText(vrs.getSigla() + " | " + vrs.getAnoPublicacao());
		holder.name.setText(vrs.getVersaoNome());

		// An installed value of 1 shows the downloaded icon, and any other value shows the
		// download icon.
		holder.icon.setImageResource(vrs.getInstalado() == 1 ? R.drawable.baixado : R.drawable.ic_file_download);

		// The content descriptions repeat the visible text for accessibility services.
		holder.siglaYear.setContentDescription(vrs.getSigla() + " | " + vrs.getAnoPublicacao());
		holder.name.setContentDescription(vrs.getVersaoNome());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.versionsByLanguage.get(this.languages.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.languages.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.languages.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return this.languages.get(groupPosition).getId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final Idioma lang = this.languages.get(groupPosition);
		LanguageHolder holder = null;

		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.idioma_row, null);
			holder = new LanguageHolder();

			convertView.setTag(holder);

			holder.englishName = convertView.findViewById(R.id.tvIdiomaIngles);
			holder.localName = convertView.findViewById(R.id.tvIdiomaLoca);
			holder.versionCount = convertView.findViewById(R.id.tvQuantidade);
		} else {
			holder = (LanguageHolder) convertView.getTag();
		}

		holder.localName.setText(lang.getLocalName());
		holder.englishName.setText(lang.getEnglishName());
		// The count shown is the size of this language's version list; a language with 3 versions
		// shows "3".
		holder.versionCount.setText(String.valueOf(this.versionsByLanguage.get(this.languages.get(groupPosition)).size()));

		holder.localName.setContentDescription(lang.getLocalName());
		holder.englishName.setContentDescription(lang.getEnglishName());
		holder.versionCount.setContentDescription(String.valueOf(this.versionsByLanguage.get(this.languages.get(groupPosition)).size()));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Tells the list that the ids from getGroupId and getChildId stay with the same item when
		// the data changes.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached views of a version row, stored in the row's tag.
	 */
	class VersionHolder{
		ImageView icon;
		TextView siglaYear, name;
	}

	class LanguageHolder{
		TextView englishName, localName;
		TextView versionCount;
	}

	/**
	 * Callbacks for taps on a version; the adapter skips them when the listener is null.
	 */
	public interface VersionListener{
		void onVersionClick(BibliaVersao versao);
		void onVersionLongClick(BibliaVersao versao);
	}
}
