/*
 * Lists tag strings as rows and can fade each row in as it is bound. Taps and long presses go to a
 * single callback, along with the row position and the tag as stored in the list. Each row view
 * carries its holder as its tag, and the shared click handlers use it to find the row's current
 * adapter position.
 */
package app.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callback.ItemCallback;
import app.bible.lib.core.util.AppSettings;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jsm.b4tworld.R;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private Context context;
    private ItemCallback<String> clickListener;
    private List<String> tags;

    public TagAdapter(Context context, List<String> tags, ItemCallback<String> clickListener) {
        this.context = context;
        this.tags = tags;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // Only the displayed text is trimmed. The callbacks receive the list entry exactly as
        // stored, surrounding spaces included.
        String currentValue = this.tags.get(position).trim();
        holder.tagView.setText(currentValue);
        holder.tagView.setContentDescription(currentValue);
        // The fade-in runs on every bind while the animation setting is on, including when a
        // recycled row is bound again.
        if (AppSettings.isAnimationEnabled(this.context)) {
            YoYo.with(Techniques.FadeInLeft).playOn(holder.tagContainer);
        }
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.linha_tags, null);
        TagViewHolder tagViewHolder = new TagViewHolder(view);
        view.setTag(tagViewHolder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TagAdapter.this.clickListener != null) {
                    // The holder comes back from the row view's tag, set in onCreateViewHolder,
                    // and its adapter position indexes tags directly.
                    int position = ((TagViewHolder) v.getTag()).getAdapterPosition();
                    TagAdapter.this.clickListener.onItemClick(v, position, TagAdapter.this.tags.get(position));
                }
            }
        });
        // Long presses are reported as consumed whether or not a callback is set, so Android does
        // not also deliver an ordinary click for them.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TagAdapter.this.clickListener != null) {
                    int position = ((TagViewHolder) v.getTag()).getAdapterPosition();
                    TagAdapter.this.clickListener.onItemLongClick(v, position, TagAdapter.this.tags.get(position));
                    return true;
                }
                return true;
            }
        });
        return tagViewHolder;
    }

    /**
     * Holds the tag text view and the container view that the fade-in animation plays on.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {
        private View tagContainer;
        private TextView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);
            this.tagView = itemView.findViewById(R.id.tvTag);
            this.tagContainer = itemView.findViewById(R.id.containerTag);
        }
    }
}
