package signin;

import android.content.Context;
import android.os.Looper;

/**
 * Backs INTERNAL_SIGN_IN_API through INTERNAL_CLIENT_BUILDER in SignInApi.
 */
final class FallbackClientBuilder extends b7.a_2.a_3 {
    @Override
    public final b7.a_2.f_2 a(Context context, Looper looper, d7.d_2 settings, Object obj, b7.e_2.a_2 connectionCallbacks, b7.e_2.b_2 connectionFailedListener) {
        android.support.v4.media.session.b_2.a(obj);
        int clientFlag = v7.a_2.M;
        // building this client always ends in a NullPointerException
        throw null;
    }
}
