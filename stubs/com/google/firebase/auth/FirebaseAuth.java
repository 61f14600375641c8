// Stand-in for Firebase Authentication (a sign-in service, not served here): email and password
// accounts kept in memory for the life of the default FirebaseApp. Failures carry the messages the
// real service gives.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.internal.Main;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseApp app;
    /** Lower-case email -> account. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    final Map<FirebaseUser, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * Failures here and across this stub are plain FirebaseAuthException, while the SDK throws
     * subclasses such as FirebaseAuthWeakPasswordException,
     * FirebaseAuthInvalidCredentialsException, FirebaseAuthInvalidUserException and
     * FirebaseAuthUserCollisionException, so catch clauses for those subclasses never match here.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = invalidEmail(email);
        if (error == null) error = weakPassword(password);
        if (error == null) error = emailInUse(email);
        if (error != null) {
            return Main.failure(error);
        }
        StringBuilder uid = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 28; i++) {
            uid.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        FirebaseUser user = new FirebaseUser(this, uid.toString(), email.toLowerCase(Locale.US));
        accounts.put(user.getEmail(), user);
        passwords.put(user, password);
        currentUser = user;
        return Main.result(new AuthResult(user));
    }

    /**
     * An empty email or password comes back here as a failed Task, and a null email as a
     * NullPointerException, whereas the SDK throws IllegalArgumentException for either before any
     * call.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = check(email, password);
        if (error != null) {
            return Main.failure(error);
        }
        currentUser = accounts.get(email.toLowerCase(Locale.US));
        return Main.result(new AuthResult(currentUser));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Only checks the address: no email goes out, where the service mails a reset link.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        FirebaseAuthException error = invalidEmail(email);
        if (error == null && !accounts.containsKey(email.toLowerCase(Locale.US))) {
            error = userNotFound();
        }
        return error != null ? Main.failure(error) : Main.result(null);
    }

    // ---- account rules, shared with FirebaseUser

    /** The error signing in with these credentials gives, or null. */
    FirebaseAuthException check(String email, String password) {
        FirebaseAuthException error = invalidEmail(email);
        if (error != null) {
            return error;
        }
        FirebaseUser user = accounts.get(email.toLowerCase(Locale.US));
        if (user == null) {
            return userNotFound();
        }
        if (!passwords.get(user).equals(password)) {
            return new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        }
        return null;
    }

    static FirebaseAuthException invalidEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? null
                : new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    static FirebaseAuthException weakPassword(String password) {
        return password.length() >= 6 ? null
                : new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
    }

    FirebaseAuthException emailInUse(String email) {
        return !accounts.containsKey(email.toLowerCase(Locale.US)) ? null
                : new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
    }

    static FirebaseAuthException userNotFound() {
        return new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    synchronized void removed(FirebaseUser user) {
        if (user == currentUser) {
            currentUser = null;
        }
    }
}
