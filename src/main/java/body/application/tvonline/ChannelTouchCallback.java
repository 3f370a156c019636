package body.application.tvonline;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;

/**
 * Drag up or down reorders the listed favorites; the rows are renumbered and the order is kept
 * when the drag ends. There is no swipe.
 */
class ChannelTouchCallback extends ItemTouchHelper.Callback {
	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
		Collections.swap(MainActivity.channels, from.getAdapterPosition(), to.getAdapterPosition());
		recyclerView.getAdapter().notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		recyclerView.getAdapter().notifyDataSetChanged();
		MainActivity.channelStore.saveFavorites();
	}
}
