package signin;

/**
 * Extends the type the builder a() methods return, adding result delivery and state clearing.
 */
public interface SignInClient extends b7.a_2.f_2 {
    void deliverResult(v7.f_2 callbacks);

    void clearState();
}
