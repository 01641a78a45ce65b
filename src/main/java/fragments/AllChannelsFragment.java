/*
 * Builds the All channels tab: inflates the shared channel list layout, registers the root in
 * FullscreenActivity.genreViews and fills it from ChannelRepository.allChannels.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import catalog.ChannelRepository;

import com.talmetro.uatv.FullscreenActivity;
import com.talmetro.uatv.R;

import ixsanix.ChannelListView;

public class AllChannelsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channels, container, false);
        FullscreenActivity.genreViews.put("AllChannelsFragmentView", root);
        // Passes the map object that is current at creation. A later ChannelRepository.load
        // assigns a new map, which this view is not given.
        new ChannelListView(getActivity()).loadGenres(root, ChannelRepository.allChannels);
        return root;
    }
}
