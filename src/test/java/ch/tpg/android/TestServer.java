package ch.tpg.android;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import ivtr.IvtrServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in web service, started once per test JVM on a free port, waiting
 * for the loaders' background threads, and reading what a screen shows.
 */
public final class TestServer {

    private static IvtrServer server;

    private TestServer() {
    }

    /** Starts the server if needed and points the app's web services at it. */
    public static synchronized IvtrServer use(Context context) {
        if (server == null) {
            server = IvtrServer.start(0);
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        Parameters.setServerAddress(context, "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** Runs the main looper until the condition holds (background loaders answer meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible text views under view, one a line. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
