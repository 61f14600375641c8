// Stand-in for Firebase Authentication's AuthCredential (a sign-in service, not served here): an
// email and password to check against the in-memory accounts.
package com.google.firebase.auth;

public class AuthCredential {

    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
