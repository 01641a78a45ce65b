package signin;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends b7.a_2.a_3 {
    @Override
    public final b7.a_2.f_2 a(Context context, Looper looper, d7.d_2 settings, Object signInOptions, b7.e_2.a_2 connectionCallbacks, b7.e_2.b_2 connectionFailedListener) {
        // A non-null options object that is not a SignInOptions fails here with
        // ClassCastException.
        SignInOptions signature = (SignInOptions) signInOptions;

        return new v7.a_2(context, looper, true, settings, v7.a_2.l0(settings), connectionCallbacks, connectionFailedListener);
    }
}
