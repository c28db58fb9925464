/*
 * Puts a header row above the drawer's channel list by wrapping that adapter. The header view
 * comes from the channel drawer header layout, and HeaderAdapter does the wrapping and places the
 * header.
 */
package lv.synelor.cvibe.ui.feed.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.ui.util.HeaderAdapter;

public class ChannelDrawerHeaderAdapter extends HeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Constructor.
     *
     * @param wrapped Adapter to wrap with header.
     */
    public ChannelDrawerHeaderAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
        super(wrapped);
    }

    @Override
    public View onCreateHeaderView(ViewGroup parent) {
        // Inflating with attachToRoot false leaves it to the RecyclerView to add the header view
        // itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_drawer_adapter_header, parent, false);
    }

}
