package callback;

import android.view.View;

/**
 * Item events of the adapters: a tap arrives in onLongClick, a long press in onClick2.
 */
public interface ItemCallback<T> {

    void onLongClick(View view, int position, T item);

    void onClick2(View view, int position, T item);
}
