/*
 * Wraps another adapter and places one header row at position 0, moving every wrapped position
 * down by one. Subclasses supply the header view. All other rows are created, bound and given
 * lifecycle callbacks by the wrapped adapter. Its change notifications are sent again to this
 * adapter's observers, offset by one.
 */
package lv.synelor.cvibe.ui.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Any wrapped view type equal to this value would be created as a header row, so wrapped
   * adapters must not use it.
   */
  private static final int TYPE_HEADER = -HeaderAdapter.class.hashCode();

  private RecyclerView.Adapter<RecyclerView.ViewHolder> mWrapped;

  public HeaderAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
      mWrapped = wrapped;
      // The wrapped adapter's notifications reach the list shifted below the header.
      mWrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
          notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
          // Wrapped item 3 is reported to the list as position 4.
          notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
          notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
          notifyItemRangeRemoved(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
          notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
      });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
    return type == TYPE_HEADER
        ? new HeaderViewHolder(onCreateHeaderView(vg))
        : mWrapped.onCreateViewHolder(vg, type);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
    // The header is bound to nothing; its view must be complete when onCreateHeaderView returns
    // it.
    if (position != 0) {
      mWrapped.onBindViewHolder(vh, toWrappedPosition(position));
    }
  }

  @Override
  public int getItemCount() {
    // An empty wrapped adapter still gives a count of 1, so the header is always shown.
    return mWrapped.getItemCount() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? TYPE_HEADER : mWrapped.getItemViewType(toWrappedPosition(position));
  }

  @Override
  public long getItemId(int position) {
    // The header reports id 0 and other rows report the wrapped adapter's ids.
    return position == 0 ? 0L : mWrapped.getItemId(toWrappedPosition(position));
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder vh) {
    // Header holders were never created by the wrapped adapter, so its lifecycle callbacks skip
    // them.
    if (!(vh instanceof HeaderViewHolder)) {
      mWrapped.onViewRecycled(vh);
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder vh) {
    if (!(vh instanceof HeaderViewHolder)) {
      mWrapped.onViewAttachedToWindow(vh);
    }
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder vh) {
    if (!(vh instanceof HeaderViewHolder)) {
      mWrapped.onViewDetachedFromWindow(vh);
    }
  }

  @Override
  public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    // The list observes this adapter, in positions that count the header.
    super.registerAdapterDataObserver(observer);
  }

  @Override
  public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    super.unregisterAdapterDataObserver(observer);
  }

  /**
   * List position 5 maps to wrapped position 4. This is only called for positions above 0.
   */
  private int toWrappedPosition(int position) {
    return position - 1;
  }

  /**
   * Called only when the list needs a holder of the header type.
   */
  public abstract View onCreateHeaderView(ViewGroup parent);

  private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
    private HeaderViewHolder(View view) {
      super(view);
    }
  }
}
