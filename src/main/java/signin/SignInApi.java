package signin;

import com.google.android.gms.common.api.Scope;

/** The Sign-In API entry point. */
public abstract class SignInApi {

    public static final b7.a_2.g_2 CLIENT_KEY = new b7.a_2.g_2();
    public static final b7.a_2.g_2 INTERNAL_CLIENT_KEY = new b7.a_2.g_2();

    public static final b7.a_2.a_3 CLIENT_BUILDER = new SignInClientBuilder();
    static final b7.a_2.a_3 INTERNAL_CLIENT_BUILDER = new FallbackClientBuilder();

    /**
     * "profile" and "email" are the standard OpenID Connect scope names.
     */
    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");

    /**
     * Each API has its own key instance and builder, so the public and internal entries stay
     * distinct.
     */
    public static final b7.a_2 SIGN_IN_API =
            new b7.a_2("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final b7.a_2 INTERNAL_SIGN_IN_API =
            new b7.a_2("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
