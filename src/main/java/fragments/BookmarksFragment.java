/*
 * Builds the Bookmarks tab from BookmarkStore.bookmarks on creation. It rebuilds again from the
 * field's current value each time the tab becomes visible.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.stream.BookmarkStore;

import com.talmetro.uatv.FullscreenActivity;
import com.talmetro.uatv.R;

import ixsanix.ChannelListView;

public class BookmarksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channels, container, false);
        // The tag sets this root apart from the other tabs' roots, which inflate the same layout
        // untagged.
        root.setTag("bookmarks_page");
        FullscreenActivity.genreViews.put("BookmarksFragment", root);
        new ChannelListView(getActivity()).loadGenres(root, BookmarkStore.bookmarks);
        return root;
    }

    /**
     * The pager keeps this view alive beside the By genre tab, so the rows are rebuilt each time
     * the tab is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive while no view exists, before onCreateView or after the view is
        // destroyed; then nothing is rebuilt.
        if (isVisibleToUser && getView() != null) {
            new ChannelListView(getActivity()).loadGenres(getView(), BookmarkStore.bookmarks);
        }
    }
}
