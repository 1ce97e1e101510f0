package net.pushstandin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the cloud push provider the app registers alarm push with (a sign-in style
 * service that is not reachable here). It hands out one client token per process and keeps, in
 * memory, which recorder push ids are bound to it. Used only by service.PushRegisterIntentService.
 */
public class PushClient {

    private static String sToken;
    private static final Set<String> sBound = new HashSet<String>();

    /** Registers this app with the provider; returns the client token (the same one each time). */
    public static synchronized String register() {
        if (sToken == null) {
            sToken = UUID.randomUUID().toString();
        }
        return sToken;
    }

    /** Binds a recorder's push id to the token; false for an unknown token or an empty id. */
    public static synchronized boolean bind(String token, String pushId) {
        if (token == null || !token.equals(sToken) || pushId == null || pushId.length() == 0) {
            return false;
        }
        sBound.add(pushId);
        return true;
    }

    /** Unbinds a recorder's push id; false for an unknown token. */
    public static synchronized boolean unbind(String token, String pushId) {
        if (token == null || !token.equals(sToken)) {
            return false;
        }
        sBound.remove(pushId);
        return true;
    }
}
