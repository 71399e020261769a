package se.valtatix.android.otg.features.queue.overview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Touch callback for reordering rows vertically and swiping them away sideways. Dragging is started
 * by the adapter (no long press); the moves are passed on as they happen and the drop once, with the
 * first and last position of the drag.
 */
public class ValtatixTouch extends ItemTouchHelper.Callback {

    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onDrop(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private final ItemTouchHelperAdapter mAdapter;
    /**
     * NO_POSITION in both fields means no drag has moved a row yet.
     */
    private int mDragFrom = RecyclerView.NO_POSITION;
    private int mDragTo = RecyclerView.NO_POSITION;

    public ValtatixTouch(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows drag up and down and swipe away to either side.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only the first move of a drag records where it began. Dragging a row from 2 to 5 reports
        // the moves 2→3, 3→4 and 4→5, then one drop(2, 5).
        if (mDragFrom == RecyclerView.NO_POSITION) {
            mDragFrom = source.getAdapterPosition();
        }
        mDragTo = target.getAdapterPosition();
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Only a drag that moved the row reports a drop.
        if (mDragFrom != RecyclerView.NO_POSITION) {
            mAdapter.onDrop(mDragFrom, mDragTo);
        }
        // Reset after every drag or swipe, so the next drag starts fresh.
        mDragFrom = mDragTo = RecyclerView.NO_POSITION;
    }
}
