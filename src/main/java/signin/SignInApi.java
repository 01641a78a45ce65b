/*
 * Declares two sign-in Api descriptors, each pairing its own builder with its own client key, plus
 * the profile and email scopes. Static fields initialise in textual order, so the keys and
 * builders must stay above the Api fields that read them, or those would be built with null.
 */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/** The Sign-In API entry point. */
public abstract class SignInApi {

    public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    public static final Api.ClientKey INTERNAL_CLIENT_KEY = new Api.ClientKey();

    public static final Api.AbstractClientBuilder CLIENT_BUILDER = new SignInClientBuilder();
    static final Api.AbstractClientBuilder INTERNAL_CLIENT_BUILDER = new FallbackClientBuilder();

    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");

    public static final Api SIGN_IN_API =
            new Api("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Api INTERNAL_SIGN_IN_API =
            new Api("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
