package signin;

/**
 * Marks the SignInOptions constructor that only this package calls.
 */
final class SignInOptionsMarker {
}
