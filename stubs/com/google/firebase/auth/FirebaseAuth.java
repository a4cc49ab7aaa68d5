// Stand-in for Firebase Auth (not served): no account unless a test supplies one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with a provider credential. Only credentials whose token a test has supplied a user
 * for succeed.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Map<String, FirebaseUser> supplied = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * For tests: the user a credential with this provider token signs in as.
     */
    public static void supplyUser(String providerToken, FirebaseUser user) {
        supplied.put(providerToken, user);
    }

    /**
     * For the server stand-in, as Firebase checks an id token on a server: the uid of the
     * supplied user with this id token, or null.
     */
    public static String verifyIdToken(String idToken) {
        for (FirebaseUser user : supplied.values())
            if (user.getIdToken(false).getResult().getToken().equals(idToken)) return user.getUid();
        return null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = supplied.get(credential.token);
        if (user == null) {
            return Tasks.forException(new IllegalArgumentException("The credential has no account"));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
