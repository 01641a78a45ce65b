package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zae;

/**
 * Extends the type the builders' buildClient methods return, adding result delivery and state clearing.
 */
public interface SignInClient extends Api.Client {
    void deliverResult(zae callbacks);

    void clearState();
}
