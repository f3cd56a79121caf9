/*
 * Callback for a RecyclerView item click, given holder, clicked view, position and item data.
 */
package app.recyclerview.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {

    void onItemClick(RecyclerView.ViewHolder holder, View view, int position, Object data);

}
