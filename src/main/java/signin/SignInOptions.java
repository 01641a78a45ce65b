/*
 * Immutable sign-in options. Because the constructor discards its arguments, every instance,
 * EMPTY_OPTIONS included, has all flags false and all references null. equals and hashCode cover
 * the same nine fields, so any two instances compare equal and share one hash code. Implementing
 * Api.ApiOptions.Optional lets the API be added to a client with or without options.
 */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements Api.ApiOptions.Optional {

        /**
         * Shared default instance, assigned in the static block below.
         */
        public static final SignInOptions EMPTY_OPTIONS;

        private final boolean enabled;
        private final boolean autoSignIn;
        private final String accountName;
        private final boolean forceRefresh;
        private final boolean offline;
        private final String idToken;
        private final String serverAuthCode;
        private final Long startTime;
        private final Long endTime;

    static {
        // The constructor's parameters put idToken and serverAuthCode before offline, unlike the
        // field order.
        EMPTY_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
    }

    // The arguments are ignored: every instance carries the default values.
    SignInOptions(boolean enabled, boolean autoSignIn, String accountName, boolean forceRefresh, String idToken, String serverAuthCode, boolean offline, Long startTime, Long endTime, SignInOptionsMarker marker) {
        this.enabled = false;
        this.autoSignIn = false;
        this.accountName = null;
        this.forceRefresh = false;
        this.offline = false;
        this.idToken = null;
        this.serverAuthCode = null;
        this.startTime = null;
        this.endTime = null;
    }

    @Override
    public final boolean equals(Object o) {
        // The identity check returns early before any field is compared.
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof SignInOptions)) {
            return false;
        }

        SignInOptions other = (SignInOptions) o;
        // Reference-typed fields, which may be null, go through Objects.equal; the booleans compare with
        // ==.
        return enabled == other.enabled && autoSignIn == other.autoSignIn
                && Objects.equal(accountName, other.accountName) && forceRefresh == other.forceRefresh
                && offline == other.offline && Objects.equal(idToken, other.idToken)
                && Objects.equal(serverAuthCode, other.serverAuthCode) && Objects.equal(startTime, other.startTime)
                && Objects.equal(endTime, other.endTime);
    }

    @Override
    public final int hashCode() {
        // The booleans are boxed into the array in the same order equals compares the fields, so
        // equal instances give equal hashes.
        return Objects.hashCode(new Object[] {enabled, autoSignIn, accountName, forceRefresh, offline, idToken, serverAuthCode, startTime, endTime});
    }



}
