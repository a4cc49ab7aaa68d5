// Stand-in for Google Sign-In (needs Play services): no account unless a test supplies one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount supplied;

    /**
     * For tests: the account the next sign-in results give; null for none.
     */
    public static void supplyAccount(GoogleSignInAccount account) {
        supplied = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The supplied account, or a cancelled sign-in when there is none.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (supplied == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(supplied);
    }
}
