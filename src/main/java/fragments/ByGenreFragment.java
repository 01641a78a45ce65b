/*
 * Builds the By genre tab: inflates the shared list layout, registers it under the key
 * ByGenreChannelsFragment, which differs from the class name, and fills it from the genre map.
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

public class ByGenreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channels, container, false);
        FullscreenActivity.genreViews.put("ByGenreChannelsFragment", root);
        // Unlike the other two tabs, this calls refresh, with a map whose values are sets of
        // channels, one per genre, in genre order.
        new ChannelListView(getActivity()).refresh(root, ChannelRepository.channelsByGenre);
        return root;
    }
}
