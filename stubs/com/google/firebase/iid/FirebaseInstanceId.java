// Stand-in for Firebase Instance ID (its servers can't be reached here): a per-install token, made
// once and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    /**
     * Always returns a token at once in this stub; the real getToken() can return null while a
     * token is still being fetched.
     */
    public String getToken() {
        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        synchronized (FirebaseInstanceId.class) {
            String token = preferences.getString("token", null);
            if (token == null) {
                String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
                SecureRandom random = new SecureRandom();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 152; i++) {
                    builder.append(i == 11 ? ':' : chars.charAt(random.nextInt(chars.length())));
                }
                token = builder.toString();
                preferences.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
