package ch.tpg.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ivtr.IvtrServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's launcher (README: "Start"): starts the stand-in web service on the port of
 * R.string.server_address_default (unless one already answers there), then opens an activity of
 * the manifest the way Android opens it (MainActivity unless -Dstart.activity names another, with
 * -Dstart.extras=key=value,... and -Dstart.data=URI for a VIEW intent). It prints the texts on
 * each screen and saves it as target/screen-N-Name.png. When the screen opens another screen of
 * the app as it starts, that one is on top and shown first, then left with back as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private int screens;

    @Test
    public void start() throws Exception {
        IvtrServer server = null;
        int port = Uri.parse(TpgApplication.APPLICATION_CONTEXT.getString(R.string.server_address_default)).getPort();
        try {
            server = IvtrServer.start(port);
        } catch (java.io.UncheckedIOException alreadyRunning) {
            System.out.println("Stand-in web service already running on port " + port);
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(TpgApplication.APPLICATION_CONTEXT,
                    System.getProperty("start.activity", MainActivity.class.getName()));
            String data = System.getProperty("start.data", "");
            if (!data.isEmpty()) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
            }
            for (String extra : System.getProperty("start.extras", "").split(",")) {
                int eq = extra.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
                }
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> first = Robolectric.buildActivity(type, intent).setup();
            settle();

            // A screen that the first one opened while starting is on top of it: it shows first.
            Intent next = shadowOf(first.get()).getNextStartedActivity();
            ComponentName component = next == null ? null : next.getComponent();
            if (component != null && component.getPackageName().equals(TpgApplication.APPLICATION_CONTEXT.getPackageName())) {
                first.pause();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(component.getClassName());
                ActivityController<? extends Activity> second = Robolectric.buildActivity(nextType, next).setup();
                settle();
                show(second.get());
                second.get().onBackPressed();
                second.pause().stop().destroy();
                first.resume();
                settle();
            }
            show(first.get());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Lets the loaders' background threads answer and the main looper run what they post. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void show(Activity activity) throws Exception {
        screens++;
        String name = activity.getClass().getSimpleName();
        System.out.println("=== Screen " + screens + ": " + name + " — " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + screens + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file.getPath() + ")");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
