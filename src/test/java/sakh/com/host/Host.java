package sakh.com.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import portal.PortalStandIn;
import sakh.com.main.Section;

/**
 * Runs the app for a person: starts the portal stand-in on a data folder, points the app at it
 * (the portal.url setting), launches the manifest's launcher activity under Robolectric, then
 * reads commands from standard input and prints what the screen shows after each. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Host {

    private final Deque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();
    private String mLastToast;

    public static void main(String[] args) throws Exception {
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PortalStandIn portal = new PortalStandIn(new File(System.getProperty("portal.data", "stubs/portal/example-data")), System.out);
        System.setProperty("portal.url", portal.start());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        ComponentName main = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.getComponentName();
        bindOwnServices();
        open(launcher.setComponent(main));
        waitFor(3000);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!mScreens.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty())
                continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            try {
                if (!command(words))
                    break;
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            waitFor(words[0].equals("wait") && words.length > 1 ? Integer.parseInt(words[1]) : 1000);
            show();
        }
        portal.stop();
    }

    /**
     * On a device, binding to one of the app's own services creates it and hands over its onBind
     * binder; Robolectric needs those binders given in advance.
     */
    @SuppressWarnings("unchecked")
    private static void bindOwnServices() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES);
        for (android.content.pm.ServiceInfo service : info.services) {
            ComponentName name = new ComponentName(app.getPackageName(), service.name);
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(service.name);
            Intent intent = new Intent().setComponent(name);
            android.os.IBinder binder = Robolectric.buildService(type).create().get().onBind(intent);
            if (binder != null)
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        }
    }

    private boolean command(String[] words) throws Exception {
        Activity top = mScreens.peek().get();
        switch (words[0]) {
            case "section": {
                NavigationView nav = top.findViewById(R.id.nav_view);
                int id = Section.valueOf(words[1]).getMenuId();
                nav.getMenu().performIdentifierAction(id, 0);
                break;
            }
            case "drawer":
                ((DrawerLayout) top.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
                break;
            case "click":
                find(top.getWindow().getDecorView(), words[1] + (words.length > 2 ? " " + words[2] : "")).performClick();
                break;
            case "type":
                ((EditText) find(top.getWindow().getDecorView(), words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "up":
                shadowOf(top).clickMenuItem(android.R.id.home);
                break;
            case "wait":
                break;
            case "shot":
                screenshot(top, new File(words.length > 1 ? words[1] : "screen.png"));
                break;
            case "quit":
                return false;
            default:
                System.out.println("commands: section NAME | drawer | click ID-OR-TEXT | type ID TEXT | back | up | wait MS | shot FILE.png | quit");
        }
        return true;
    }

    /** Lets the main looper run the app's posted work and the answers of its requests. */
    private void waitFor(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            followStartedActivities();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the app's activities that the top screen asked for, and drops finished ones. */
    private void followStartedActivities() {
        while (!mScreens.isEmpty() && mScreens.peek().get().isFinishing()) {
            Activity finished = mScreens.pop().get();
            Intent next = shadowOf(finished).getNextStartedActivity();
            System.out.println("  [closed " + finished.getClass().getSimpleName() + "]");
            if (!mScreens.isEmpty())
                mScreens.peek().restart().resume();
            if (next != null)
                start(next);
        }
        if (mScreens.isEmpty())
            return;
        Intent next = shadowOf(mScreens.peek().get()).getNextStartedActivity();
        if (next != null)
            start(next);
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            System.out.println("  [intent to another app: " + intent + "]");
            return;
        }
        for (ActivityController<? extends Activity> screen : mScreens) {
            if (screen.get().getClass().getName().equals(component.getClassName())
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                boolean stopped = mScreens.peek() != screen;
                while (mScreens.peek() != screen)
                    mScreens.pop().get().finish();
                screen.newIntent(intent);
                if (stopped)
                    screen.restart().resume();
                System.out.println("  [back to " + screen.get().getClass().getSimpleName() + "]");
                return;
            }
        }
        open(intent);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!mScreens.isEmpty())
                mScreens.peek().pause().stop();
            mScreens.push(Robolectric.buildActivity(type, intent).setup());
            System.out.println("  [opened " + type.getSimpleName() + "]");
        } catch (ClassNotFoundException e) {
            System.out.println("  [no such activity: " + intent.getComponent() + "]");
        }
    }

    private View find(View root, String key) {
        View found = null;
        int id = root.getResources().getIdentifier(key, "id", root.getContext().getPackageName());
        if (id != 0)
            found = root.findViewById(id);
        if (found == null)
            found = findByText(root, key);
        if (found == null)
            throw new IllegalArgumentException("no view " + key);
        return found;
    }

    private View findByText(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.isClickable() || !(view.getParent() instanceof View) ? view : clickableParent(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private View clickableParent(View view) {
        View v = view;
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        return v.isClickable() ? v : view;
    }

    private void show() {
        if (mScreens.isEmpty()) {
            System.out.println("[the app has ended]");
            return;
        }
        Activity top = mScreens.peek().get();
        System.out.println("[" + top.getClass().getSimpleName() + ": " + top.getTitle() + "]");
        print(top.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mLastToast))
            System.out.println("  [toast] " + toast);
        mLastToast = toast;
    }

    private void print(View view, String indent) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText)
                text = "(" + ((EditText) view).getHint() + ")";
            if (text != null && text.length() > 0)
                System.out.println(indent + (view.getId() > 0 ? "#" + name(view) + " " : "") + text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screenshot " + file.getAbsolutePath() + "]");
    }
}
