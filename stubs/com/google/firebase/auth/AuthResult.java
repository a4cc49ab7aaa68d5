// Stand-in for Firebase Auth (not served): the result of a sign-in; the user is read from FirebaseAuth.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
