/*
 * Checks that ChannelRepository.load decrypts and parses the stub server's list, and that a failed
 * decrypt leaves the previous map in place.
 */
package catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.stream.AesDecryptor;

import com.talmetro.uatv.R;

import host.Launcher;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelRepositoryTest {

    @Test
    public void loadDecryptsTheListAndKeepsTheOldOneWhenItCannot() throws Exception {
        Launcher.startServer();
        ChannelRepository repository = new ChannelRepository(RuntimeEnvironment.getApplication());
        // The key has to be set before load, since decryption reads it.
        AesDecryptor.decryptionKey = RuntimeEnvironment.getApplication().getString(R.string.path);
        repository.load();
        assertEquals(11, ChannelRepository.allChannels.size());
        // The first key is the first channel's name, because the map keeps list order.
        assertEquals("Новини 24", ChannelRepository.allChannels.keySet().iterator().next());

        Map<String, Channel> loaded = ChannelRepository.allChannels;
        AesDecryptor.decryptionKey = "NotTheProjectKey";
        repository.load();
        // Uses assertSame, not assertEquals: the failing load must not assign any map, not even an
        // equal one.
        assertSame(loaded, ChannelRepository.allChannels);
    }
}
