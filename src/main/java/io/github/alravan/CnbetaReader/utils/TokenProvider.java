package io.github.alravan.CnbetaReader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This installation's own id, under which the user's votes are stored. It is made once and kept
 * in the app's private preferences.
 */
public final class TokenProvider {
    private static final String KEY = "installation_token";

    public static synchronized String getToken(Context context) throws TokenException {
        if (context == null) {
            throw new TokenException("No context to keep the token in");
        }
        SharedPreferences preferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = preferences.getString(KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (!preferences.edit().putString(KEY, token).commit()) {
                throw new TokenException("The token could not be kept");
            }
        }
        return token;
    }

    public static class TokenException extends Exception {
        public TokenException(String message) {
            super(message);
        }
    }
}
