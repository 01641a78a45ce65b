/*
 * Checks that both sign-in client builders build a SignInClientImpl, and that SignInOptions
 * compare by value. The connection callbacks and failure listener do nothing; they exist only
 * because buildClient takes them.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInApiTest {

    private static final GoogleApiClient.ConnectionCallbacks CALLBACKS = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    };
    private static final GoogleApiClient.OnConnectionFailedListener FAILURES = (ConnectionResult result) -> { };

    @Test
    public void bothBuildersBuildTheSignInClient() {
        Context context = RuntimeEnvironment.getApplication();
        ClientSettings settings = ClientSettings.createDefault(context);
        // Both builders must produce the same client class.
        for (Api.AbstractClientBuilder builder : new Api.AbstractClientBuilder[] {SignInApi.CLIENT_BUILDER, SignInApi.INTERNAL_CLIENT_BUILDER}) {
            Api.Client client = builder.buildClient(context, Looper.getMainLooper(), settings, SignInOptions.EMPTY_OPTIONS, CALLBACKS, FAILURES);
            assertTrue(client instanceof SignInClientImpl);
        }
    }

    @Test
    public void optionsCompareByValue() {
        // All flags false and all references null; the options must still equal EMPTY_OPTIONS,
        // with the same hash, even though they carry a fresh SignInOptionsMarker.
        SignInOptions other = new SignInOptions(false, false, null, false, null, null, false, null, null, new SignInOptionsMarker());
        assertEquals(SignInOptions.EMPTY_OPTIONS, other);
        assertEquals(SignInOptions.EMPTY_OPTIONS.hashCode(), other.hashCode());
    }
}
