/*
 * Shows a chapter's verses in one of two row styles, chosen by a stored layout setting. The card
 * style has separate views for the number, text, note, tag and favourite star. The list style puts
 * everything in one text view as a single styled span string. onCreateViewHolder inflates the
 * holder for the current setting, and onBindViewHolder casts back to the type it reads from the
 * same setting. Colours, note and tag visibility, font size and font are read from AppSettings on
 * each bind, and the dark theme replaces the verse's own colours. Taps and long presses go to one
 * ItemCallback together with the position and the verse.
 */
package app.bible.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import callback.ItemCallback;
import app.bible.lib.core.util.AppSettings;

import br.com.cysarel.biblialib.activity.VersiculoActivity;
import br.com.cysarel.biblialib.model.Versiculo;

import com.jsm.b4tworld.R;

import java.util.List;

public class VerseAdapter extends RecyclerView.Adapter<VerseAdapter.BaseVerseViewHolder> {
    private Context context;
    private ItemCallback<Versiculo> clickListener;
    /**
     * Holder positions index this list directly, so its contents must match what the RecyclerView
     * was last told about.
     */
    private List<Versiculo> verses;

    public VerseAdapter(Context context, List<Versiculo> verses, ItemCallback<Versiculo> clickListener) {
        this.context = context;
        this.verses = verses;
        this.clickListener = clickListener;
    }

    /**
     * Fills a card holder. The text views get the verse's number, text, note and tag, and the star
     * shows star_on only when getVerseFavorite() returns 1. Colours are picked in order: selection
     * first, then the dark theme, then the verse's own stored colours.
     */
    private void bindCardVerse(CardVerseViewHolder holder, int position) {
        Versiculo verse = this.verses.get(position);
        holder.numberView.setText(String.valueOf(verse.getVerse()));
        holder.numberView.setContentDescription(String.valueOf(verse.getVerse()));
        holder.verseView.setText(verse.getText());
        holder.verseView.setContentDescription(verse.getText());
        holder.noteTextView.setText(verse.getVerseNote());
        holder.noteTextView.setContentDescription(verse.getVerseNote());
        holder.tagTextView.setText(verse.getVerseTag());
        holder.tagTextView.setContentDescription(verse.getVerseTag());
        holder.favoriteIcon.setImageResource(verse.getVerseFavorite() == 1 ? android.R.drawable.star_on : android.R.drawable.star_off);
        // A note or tag row appears only when it is enabled in settings and non-empty.
        boolean showNotes = AppSettings.shouldShowNotes(this.context) && verse.getVerseNote() != null && !verse.getVerseNote().isEmpty();
        holder.noteDivider.setVisibility(showNotes ? View.VISIBLE : View.GONE);
        holder.notesLayout.setVisibility(showNotes ? View.VISIBLE : View.GONE);
        boolean showTags = AppSettings.shouldShowTags(this.context) && verse.getVerseTag() != null && !verse.getVerseTag().isEmpty();
        holder.tagDivider.setVisibility(showTags ? View.VISIBLE : View.GONE);
        holder.tagsLayout.setVisibility(showTags ? View.VISIBLE : View.GONE);
        boolean isDarkTheme = AppSettings.isDarkTheme(this.context);
        holder.cardView.setCardBackgroundColor(Color.parseColor(verse.getVerseTextBackground()));
        // A selected card gets a fixed grey background and opaque black text.
        if (verse.getVerseSelected() == 1) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#C8C8CE"));
            holder.verseView.setTextColor(Color.BLACK);
            holder.numberView.setTextColor(Color.BLACK);
        } else {
            holder.cardView.setCardBackgroundColor(Color.parseColor(verse.getVerseTextBackground()));
            holder.verseView.setTextColor(Color.parseColor(verse.getVerseTextColor()));
            holder.numberView.setTextColor(Color.parseColor(verse.getVerseTextColor()));
        }
        // A selected card stops here, so neither the dark-theme colours nor the verse colours
        // below replace its selection colours.
        if (verse.getVerseSelected() == 1) {
            return;
        }
        // The dark theme overrides the verse's own colours.
        if (isDarkTheme) {
            // The background comes from the colorBlackTheme resource, and the icons switch to
            // their dark drawables.
            holder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.colorBlackTheme));
            holder.verseView.setTextColor(Color.parseColor("#fcfcfc"));
            holder.numberView.setTextColor(Color.parseColor("#fcfcfc"));
            holder.tagIcon.setImageResource(R.drawable.ic_tag_card_dark);
            holder.noteIcon.setImageResource(R.drawable.ic_nota_dark);
            holder.tagDivider.setBackgroundColor(Color.WHITE);
            holder.noteDivider.setBackgroundColor(Color.WHITE);
            holder.tagTextView.setTextColor(Color.WHITE);
            holder.noteTextView.setTextColor(Color.WHITE);
            return;
        }
        // Every property the dark branch changes is set again here. A holder last bound in the
        // dark theme therefore gets back the verse's own colours and the light icons.
        holder.cardView.setCardBackgroundColor(Color.parseColor(verse.getVerseTextBackground()));
        holder.verseView.setTextColor(Color.parseColor(verse.getVerseTextColor()));
        holder.numberView.setTextColor(Color.parseColor(verse.getVerseTextColor()));
        holder.tagTextView.setTextColor(Color.parseColor(verse.getVerseTextColor()));
        holder.noteTextView.setTextColor(Color.parseColor(verse.getVerseTextColor()));
        holder.tagIcon.setImageResource(R.drawable.ic_tag_card);
        holder.noteIcon.setImageResource(R.drawable.ic_nota);
        holder.noteDivider.setBackgroundColor(Color.parseColor("#fcfcfc"));
        holder.tagDivider.setBackgroundColor(Color.parseColor("#fcfcfc"));
    }

    /**
     * Builds one SpannableString for a list row. In order it holds an optional chapter-read
     * banner, an optional selection marker, the bold red verse number, a star, the verse text, and
     * optional note and tag lines. Each part is styled by spans at offsets recorded while the
     * string is put together. The font size setting is used both as the text size and for the icon
     * bounds.
     */
    private void bindListVerse(ListVerseViewHolder holder, int position) {
        Versiculo verse = this.verses.get(position);
        boolean isDarkTheme = AppSettings.isDarkTheme(this.context);
        // A value that is not an integer throws NumberFormatException here. This is before the try
        // block, so the plain-text fallback does not cover it.
        int textSize = Integer.parseInt(AppSettings.getFontSize(this.context));
        try {
            String str = "";
            // The banner appears only when all three hold: the verse is marked read, it is the
            // first row, and the context is a VersiculoActivity. Its two leading spaces leave
            // index 0 free for the banner icon span set further down.
            if (verse.getVerseRead() == 1 && position == 0 && (this.context instanceof VersiculoActivity)) {
                str = "  " + this.context.getResources().getString(R.string.capitulo_lido) + "\n";
            }
            // Each part of the line is appended in turn; the offsets mark where its spans go.
            int selectedIconStart = str.length();
            // These offsets are used only when the verse is selected. They then cover the single
            // space added for the selection icon.
            int selectedIconEnd = str.length() + 1;
            String withSelection = str + (verse.getVerseSelected() == 1 ? " " : "");
            // Worked example with no banner, a selected verse 3 and text "In": withSelection is "
            // ", and the number spans 1 to 3 over "3 ". The star takes index 3, line is " 3   In",
            // and the text runs from 5 to 7.
            int numberStart = withSelection.length();
            String withNumber = withSelection + verse.getVerse() + " ";
            int numberEnd = withNumber.length();
            int favoriteIconStart = withNumber.length();
            int favoriteIconEnd = withNumber.length() + 1;
            String line = withNumber + "  " + verse.getText();
            // textStart skips the two spaces added after the number. The first of those spaces is
            // the character the star image replaces.
            int textStart = numberEnd + 2;
            int textEnd = line.length();
            int noteStart = line.length();
            int noteEnd = line.length() + verse.getVerseNote().length();
            int noteIconStart = line.length();
            int noteIconEnd = line.length() + 1;
            // A shown note adds a line break, a space, another space and the note. Continuing the
            // example with note "N", the icon span covers 7 to 10 (the break and both spaces), and
            // the note colour and style cover 7 to 11.
            if (verse.getVerseNote().trim().length() > 0 && AppSettings.shouldShowNotes(this.context)) {
                String withBreak = line + "\n ";
                noteIconEnd = withBreak.length() + 1;
                line = withBreak + " " + verse.getVerseNote();
                noteEnd = line.length();
            }
            int tagStart = line.length();
            int tagEnd = line.length() + verse.getVerseTag().length();
            int tagIconStart = line.length();
            int tagIconEnd = line.length();
            // The tag line is built like the note line. Here tagIconEnd is the length of the text
            // up to and including the break's space, so the icon covers the break and that one
            // space.
            if (verse.getVerseTag().trim().length() > 0 && AppSettings.shouldShowTags(this.context)) {
                String withBreak = line + "\n ";
                tagIconEnd = withBreak.length();
                line = withBreak + " " + verse.getVerseTag();
                tagEnd = line.length();
            }
            SpannableString spannableString = new SpannableString(line);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), numberStart, numberEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), numberStart, numberEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // These conditions repeat the ones used while building the string, so spans go only on
            // ranges that were actually appended.
            if (verse.getVerseNote().trim().length() > 0 && AppSettings.shouldShowNotes(this.context)) {
                Drawable noteDrawable = this.context.getResources().getDrawable(isDarkTheme ? R.drawable.ic_nota_dark : R.drawable.ic_nota);
                // Icon sizes come from the font size setting. With a setting of 16, the note, tag
                // and banner icons are 32 by 32 and the selection icon is 16 by 16.
                noteDrawable.setBounds(0, 0, textSize * 2, textSize * 2);
                spannableString.setSpan(new ImageSpan(noteDrawable, ImageSpan.ALIGN_BASELINE), noteIconStart, noteIconEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E65100")), noteStart, noteEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), noteStart, noteEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.9f), noteStart, noteEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (verse.getVerseTag().trim().length() > 0 && AppSettings.shouldShowTags(this.context)) {
                Drawable tagDrawable = this.context.getResources().getDrawable(isDarkTheme ? R.drawable.ic_tag_linha_dark : R.drawable.ic_tag_linha);
                tagDrawable.setBounds(0, 0, textSize * 2, textSize * 2);
                spannableString.setSpan(new ImageSpan(tagDrawable, ImageSpan.ALIGN_BASELINE), tagIconStart, tagIconEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00838F")), tagStart, tagEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), tagStart, tagEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.9f), tagStart, tagEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (verse.getVerseSelected() == 1) {
                Drawable selectedDrawable = this.context.getResources().getDrawable(isDarkTheme ? R.drawable.ic_selecionado_dark : R.drawable.ic_selecionado);
                selectedDrawable.setBounds(0, 0, textSize, textSize);
                spannableString.setSpan(new ImageSpan(selectedDrawable, ImageSpan.ALIGN_BASELINE), selectedIconStart, selectedIconEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new UnderlineSpan(), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (verse.getVerseRead() == 1 && position == 0 && (this.context instanceof VersiculoActivity)) {
                Drawable readDrawable = this.context.getResources().getDrawable(R.drawable.ic_capitulo_lido);
                readDrawable.setBounds(0, 0, textSize * 2, textSize * 2);
                // Range 0 to 1 is the first of the banner's two leading spaces.
                spannableString.setSpan(new ImageSpan(readDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            Drawable starDrawable = this.context.getResources().getDrawable(verse.getVerseFavorite() == 1 ? android.R.drawable.star_on : android.R.drawable.star_off);
            // The star is one and a half times the font size, with integer division. A setting of
            // 16 gives 32 - 8 = 24, and 15 gives 30 - 7 = 23.
            starDrawable.setBounds(0, 0, (textSize * 2) - (textSize / 2), (textSize * 2) - (textSize / 2));
            spannableString.setSpan(new ImageSpan(starDrawable, ImageSpan.ALIGN_BASELINE), favoriteIconStart, favoriteIconEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // In the dark theme the verse text gets fixed background and text colour spans,
            // whatever colours the verse has stored.
            if (isDarkTheme) {
                spannableString.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                try {
                    // "#ffffff" or "#ffffffff", in any letter case, is replaced by "#ffffff". Any
                    // other stored value is passed through as it is.
                    String verseTextBackground = !verse.getVerseTextBackground().toLowerCase().equals("#ffffff") && !verse.getVerseTextBackground().toLowerCase().equals("#ffffffff") ? verse.getVerseTextBackground() : "#ffffff";
                    spannableString.setSpan(new BackgroundColorSpan(Color.parseColor(verseTextBackground)), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(verse.getVerseTextColor())), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    // A null or unparsable stored colour lands here, and the text gets the same
                    // fixed spans as in the dark theme.
                    spannableString.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // The row background and the view's base text colour follow the theme. The spans above
            // still decide the colour of each part of the text.
            if (isDarkTheme) {
                holder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.colorBlackTheme));
                holder.verseView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.itemView.setBackgroundResource(R.color.colorWhite);
                holder.verseView.setTextColor(Color.parseColor(verse.getVerseTextColor()));
            }
            // setTextSize with one argument takes scaled pixels, while the icon bounds above use
            // the same number as raw pixels.
            holder.verseView.setTextSize(textSize);
            holder.verseView.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            // Any exception while building the spans leaves the row as plain text: number, text, a
            // blank line, then the note and the tag on separate lines.
            holder.verseView.setText("" + verse.getVerse() + " " + verse.getText() + "\n\n" + verse.getVerseNote() + "\n" + verse.getVerseTag());
        }
        try {
            String typeface = AppSettings.getFontName(this.context);
            // Stored names may or may not include the asset folder. "Foo.ttf" becomes
            // "fonts/Foo.ttf", and "fonts/Foo.ttf" is kept as is.
            if (!typeface.startsWith("fonts/")) {
                typeface = "fonts/" + typeface;
            }
            Typeface font = Typeface.createFromAsset(this.context.getAssets(), typeface);
            if (font != null) {
                holder.verseView.setTypeface(font);
            }
        } catch (Exception e) {
            Log.e(VerseAdapter.class.getSimpleName(), e.getMessage());
        }
        // A fade-in animation is attached on every bind, including when a recycled row is bound
        // again.
        holder.verseView.setAnimation(AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in));
        // The position is stored on the text view as an Integer tag. The click handlers read the
        // row view's own tag, which holds the holder.
        holder.verseView.setTag(Integer.valueOf(position));
        holder.verseView.setContentDescription(verse.getText());
    }

    @Override
    public int getItemCount() {
        return this.verses.size();
    }

    @Override
    public void onBindViewHolder(BaseVerseViewHolder holder, int position) {
        // A setting of 0 binds as a card and any other value as a list. The cast assumes
        // onCreateViewHolder made the matching choice from the same setting.
        if (AppSettings.getVerseLayout(this.context) == 0) {
            bindCardVerse((CardVerseViewHolder) holder, position);
        } else {
            bindListVerse((ListVerseViewHolder) holder, position);
        }
    }

    @Override
    public BaseVerseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View.OnLongClickListener longClickListener;
        // Only a setting of 1 inflates the list row. Any other value falls through to the card row
        // below.
        if (AppSettings.getVerseLayout(this.context) == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linha_versiculos, null);
            ListVerseViewHolder listVerseViewHolder = new ListVerseViewHolder(view);
            view.setTag(listVerseViewHolder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VerseAdapter.this.clickListener != null) {
                        int position = ((ListVerseViewHolder) v.getTag()).getAdapterPosition();
                        // NO_POSITION: the row is being removed or laid out, so the tap is ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        VerseAdapter.this.clickListener.onItemClick(v, position, VerseAdapter.this.verses.get(position));
                    }
                }
            });
            // The list row reports long presses as consumed whether or not a callback is set.
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (VerseAdapter.this.clickListener != null) {
                        int position = ((ListVerseViewHolder) v.getTag()).getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION)
                            VerseAdapter.this.clickListener.onItemLongClick(v, position, VerseAdapter.this.verses.get(position));
                    }
                    return true;
                }
            };
            view.setOnLongClickListener(longClickListener);
            return listVerseViewHolder;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.cardview_versiculos, null);
        CardVerseViewHolder cardVerseViewHolder = new CardVerseViewHolder(view);
        view.setTag(cardVerseViewHolder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerseAdapter.this.clickListener != null) {
                    // The card handlers cast only to the base holder type, which is all
                    // getAdapterPosition needs.
                    int position = ((BaseVerseViewHolder) v.getTag()).getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        VerseAdapter.this.clickListener.onItemClick(v, position, VerseAdapter.this.verses.get(position));
                }
            }
        });
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (VerseAdapter.this.clickListener != null) {
                    int position = ((BaseVerseViewHolder) v.getTag()).getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        VerseAdapter.this.clickListener.onItemLongClick(v, position, VerseAdapter.this.verses.get(position));
                    return true;
                }
                // With no callback the card returns false and leaves the long press unconsumed.
                // The list row returns true in the same case.
                return false;
            }
        };
        view.setOnLongClickListener(longClickListener);
        return cardVerseViewHolder;
    }

    /**
     * Common type that lets one adapter return either row style. It adds nothing to
     * RecyclerView.ViewHolder.
     */
    class BaseVerseViewHolder extends RecyclerView.ViewHolder {
        public BaseVerseViewHolder(View itemView) {
            super(itemView);
        }
    }

    class CardVerseViewHolder extends BaseVerseViewHolder {
        CardView cardView;
        TextView numberView;
        View noteDivider;
        TextView noteTextView;
        ImageView noteIcon;
        LinearLayout notesLayout;
        ImageView favoriteIcon;
        ImageView readIcon;
        View tagDivider;
        TextView tagTextView;
        ImageView tagIcon;
        LinearLayout tagsLayout;
        TextView verseView;

        /**
         * Looks up every child view once at creation, so bindCardVerse does no view searches.
         */
        public CardVerseViewHolder(View itemView) {
            super(itemView);
            this.numberView = itemView.findViewById(R.id.tvNumber);
            this.verseView = itemView.findViewById(R.id.tvVerse);
            this.tagTextView = itemView.findViewById(R.id.tvTextTag);
            this.noteTextView = itemView.findViewById(R.id.tvTextNote);
            this.tagIcon = itemView.findViewById(R.id.ivTag);
            this.noteIcon = itemView.findViewById(R.id.ivNote);
            this.readIcon = itemView.findViewById(R.id.ivRead);
            this.favoriteIcon = itemView.findViewById(R.id.ivFavorito);
            this.cardView = itemView.findViewById(R.id.view);
            this.tagDivider = itemView.findViewById(R.id.dividerTag);
            this.noteDivider = itemView.findViewById(R.id.dividerNote);
            this.notesLayout = itemView.findViewById(R.id.llNotes);
            this.tagsLayout = itemView.findViewById(R.id.llTags);
        }
    }

    public class ListVerseViewHolder extends BaseVerseViewHolder {
        TextView baseColorView;
        ColorStateList defaultTextColors;
        /**
         * This field hides the itemView of RecyclerView.ViewHolder with the same name, and the
         * constructor sets it to the same row view.
         */
        View itemView;
        TextView verseView;

        public ListVerseViewHolder(View itemView) {
            super(itemView);
            this.verseView = itemView.findViewById(R.id.tvVerseText);
            this.baseColorView = itemView.findViewById(R.id.tvBaseColor);
            this.itemView = itemView;
            // Records the text colours of the base-colour view as inflated.
            this.defaultTextColors = this.baseColorView.getTextColors();
        }
    }
}
