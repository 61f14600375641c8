// Stand-in for Firebase Authentication's FirebaseUser (a sign-in service, not served here): an
// account of the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.Main;

import java.util.Locale;

/**
 * Unlike the SDK, where updatePassword, updateEmail and delete fail with
 * FirebaseAuthRecentLoginRequiredException after an old sign-in, this stub never asks for a recent
 * sign-in.
 */
public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        synchronized (auth) {
            FirebaseAuthException error = auth.check(credential.email, credential.password);
            if (error == null && auth.accounts.get(credential.email.toLowerCase(Locale.US)) != this) {
                error = new FirebaseAuthException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user.");
            }
            return error != null ? Main.failure(error) : Main.result(null);
        }
    }

    public Task<Void> updatePassword(String password) {
        synchronized (auth) {
            FirebaseAuthException error = FirebaseAuth.weakPassword(password);
            if (error != null) {
                return Main.failure(error);
            }
            auth.passwords.put(this, password);
            return Main.result(null);
        }
    }

    public Task<Void> updateEmail(String newEmail) {
        synchronized (auth) {
            FirebaseAuthException error = FirebaseAuth.invalidEmail(newEmail);
            if (error == null) error = auth.emailInUse(newEmail);
            if (error != null) {
                return Main.failure(error);
            }
            auth.accounts.remove(email);
            email = newEmail.toLowerCase(Locale.US);
            auth.accounts.put(email, this);
            return Main.result(null);
        }
    }

    public Task<Void> delete() {
        synchronized (auth) {
            auth.accounts.remove(email);
            auth.passwords.remove(this);
            auth.removed(this);
            return Main.result(null);
        }
    }
}
