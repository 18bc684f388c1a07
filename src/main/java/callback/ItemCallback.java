package callback;

import android.view.View;

/**
 * Item events of the adapters: a tap arrives in onItemClick, a long press in onItemLongClick.
 */
public interface ItemCallback<T> {

    void onItemClick(View view, int position, T item);

    void onItemLongClick(View view, int position, T item);
}
