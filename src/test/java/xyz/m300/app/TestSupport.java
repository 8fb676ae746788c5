package xyz.m300.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.ZoneDefaults;

/** What the tests share: the backend stand-in on this machine, a signed-in session, waiting for coroutines. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Starts the backend stand-in on a free loopback port and points the app at it. The JVM's
     * HttpURLConnection (Robolectric's host) refuses PATCH, which Android's accepts: the host is taught it.
     */
    public static BackendServer startBackend() throws Exception {
        Field methods = java.net.HttpURLConnection.class.getDeclaredField("methods");
        methods.setAccessible(true);
        String[] known = (String[]) methods.get(null);
        if (!java.util.Arrays.asList(known).contains("PATCH")) known[known.length - 1] = "PATCH";
        BackendServer server = BackendServer.start(0);
        ZoneDefaults.API = server.url();
        return server;
    }

    /** A Google ID token as the sign-in stand-in makes it, for the given account. */
    public static String googleIdToken(String sub, String name) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes("UTF-8"));
        String payload = b64.encodeToString(new JSONObject().put("iss", "https://accounts.google.com")
                .put("aud", "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").put("sub", sub)
                .put("email", sub + "@example.com").put("name", name)
                .put("exp", java.time.Instant.now().getEpochSecond() + 3600).toString().getBytes("UTF-8"));
        return header + "." + payload + ".";
    }

    /** Signs a new account in through the backend and stores its session as the app does (behind the integrity check). */
    public static String signIn(Context context, String name) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(ZoneDefaults.API + "/connexion/google").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new JSONObject().put("id_token", googleIdToken(name.replace(' ', '_'), name))
                .put("appareil_id", "test").put("cgu_version", "2026-10-01").toString().getBytes("UTF-8"));
        String jeton = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("jeton");
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("jeton", jeton).commit();
        return jeton;
    }

    /** Signs a new account in, then starts the screen directly (tests of later jobs begin behind the integrity check). */
    public static <T extends Activity> T startSignedIn(Class<T> screen, String name) throws Exception {
        signIn(RuntimeEnvironment.getApplication(), name);
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Runs the main looper, its clock following the real one (so delays elapse), until the condition holds while
     * coroutines on Dispatchers.IO finish meanwhile; 10 s at most.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
