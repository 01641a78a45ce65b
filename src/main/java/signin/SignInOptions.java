package signin;

import d7.m_2;

/**
 * Value type: equals and hashCode cover all nine fields, so instances with the same values compare
 * equal.
 */
public final class SignInOptions implements b7.a_2.d_2 {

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
        // Holds the defaults: every flag false, every string and time null.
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
        if (o == this) {
            return true;
        }
        if (!(o instanceof SignInOptions)) {
            return false;
        }

        SignInOptions signature = (SignInOptions) o;
        // Reference-typed fields, which may be null, go through m_2.a; the booleans compare with
        // ==.
        return enabled == signature.enabled && autoSignIn == signature.autoSignIn
                && m_2.a(accountName, signature.accountName) && forceRefresh == signature.forceRefresh
                && offline == signature.offline && m_2.a(idToken, signature.idToken)
                && m_2.a(serverAuthCode, signature.serverAuthCode) && m_2.a(startTime, signature.startTime)
                && m_2.a(endTime, signature.endTime);
    }

    @Override
    public final int hashCode() {
        // Covers exactly the fields equals compares; keep both lists in step when a field is
        // added.
        return m_2.b(new Object[] {enabled, autoSignIn, accountName, forceRefresh, offline, idToken, serverAuthCode, startTime, endTime});
    }



}
