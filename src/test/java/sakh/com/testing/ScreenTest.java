package sakh.com.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import portal.PortalStandIn;
import sakh.com.main.BaseController;

/**
 * Base of the tests that run the app against the portal stand-in. One stand-in serves the whole
 * test JVM from a temporary data folder, and the app's base URLs point at it before any controller
 * class builds its HTTP client, so every test class that touches the app's network code extends this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public abstract class ScreenTest {

    private static PortalStandIn sPortal;
    private static File sData;
    protected static String sPortalUrl;

    /**
     * Done in the test's environment, since the app's classes and the stand-in's TLS can start only
     * once Robolectric has set up.
     */
    @Before
    public void pointTheAppAtThePortal() throws IOException {
        if (sPortal == null) {
            sData = Files.createTempDirectory("portal-data").toFile();
            sPortal = new PortalStandIn(sData, System.out);
            sPortalUrl = sPortal.start();
        }
        sPortal.getRequests().clear();
        BaseController.BASE_URL = sPortalUrl;
        BaseController.LEGACY_API_URL = sPortalUrl + "/android/ghsJKds78dfsdg";
        BaseController.API_URL = sPortalUrl;
    }

    /**
     * Opens a screen as on a device, where its first frame comes before the portal's answers: the
     * stand-in holds them while Robolectric builds it, as the host has it do.
     */
    protected static <T> T beforeAnswers(Supplier<T> opening) {
        sPortal.hold();
        try {
            return opening.get();
        } finally {
            sPortal.release();
        }
    }

    /** Makes the stand-in answer the request path (with its query, if any) with this document. */
    protected static void serve(String path, String json) throws IOException {
        File file = new File(sData, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The requests the stand-in got during this test, each as "METHOD path?query body". */
    protected static List<String> requests() {
        List<String> served = sPortal.getRequests();
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    /** Forgets the requests served so far in this test. */
    protected static void forgetRequests() {
        sPortal.getRequests().clear();
    }

    /** Like serve, under the older API's prefix. */
    protected static void serveLegacy(String path, String json) throws IOException {
        serve("/android/ghsJKds78dfsdg" + path, json);
    }

    /**
     * Runs the main looper, its clock going on as on a device (so that delayed and per-frame work
     * runs), until the condition holds; false after twenty seconds.
     */
    protected static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs the main looper for a while, so that answers and posted work arrive. */
    protected static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The text of every shown TextView of the activity, one per line. */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown())
            return;
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
