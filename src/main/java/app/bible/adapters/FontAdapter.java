/*
 * Shows a scrolling list of font file names, each row drawn in the font it names, and reports a
 * tapped row to an optional listener. Each row view stores its holder as its tag, so the shared
 * click handler can read the row's current position and look up the matching name in the list the
 * adapter was given.
 */
package app.bible.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jsm.b4tworld.R;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private FontAdapter.FontClickListener clickListener;
    private Context context;
    private List<String> fontNames;

    public FontAdapter(Context context, List<String> fontNames) {
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    /**
     * Returns the adapter itself so the call can be chained after the constructor; passing null
     * turns click reporting off, because the row handler checks for null before calling.
     */
    public FontAdapter setClickListener(FontClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        try {
            String itemValue = this.fontNames.get(position);
            // The label drops the extension and turns underscores into spaces, so "My_Font.ttf"
            // shows as "My Font". The content description keeps the raw file name.
            holder.fontNameView.setText(itemValue.replace(".ttf", "").replace("_", " "));
            holder.fontNameView.setContentDescription(itemValue);
            // Fonts are loaded from the app's assets under "fonts/". Any failure is logged and the
            // row keeps its text in the default typeface.
            Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + itemValue);
            if (font != null) {
                holder.fontNameView.setTypeface(font);
            }
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.linha_font_system, null);
        FontViewHolder fontViewHolder = new FontViewHolder(view);
        view.setTag(fontViewHolder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FontAdapter.this.clickListener != null) {
                    // getLayoutPosition gives the position the row is drawn at, which indexes
                    // fontNames directly.
                    int position = ((FontViewHolder) v.getTag()).getLayoutPosition();
                    FontAdapter.this.clickListener.onFontSelected(v, position, FontAdapter.this.fontNames.get(position));
                }
            }
        });
        return fontViewHolder;
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontNameView;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.fontNameView = itemView.findViewById(R.id.tvFontNome);
        }
    }

    public interface FontClickListener {
        void onFontSelected(View view, int position, String fontName);
    }
}
