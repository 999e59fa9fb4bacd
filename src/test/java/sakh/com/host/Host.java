/*
 * Keeps a stack of ActivityControllers as the app's back stack and drives it from text commands
 * that act on the top screen. After each command, waitFor advances the main looper in 20 ms steps
 * and moves scrolling views. Through followStartedActivities it turns activities that the top
 * screen started into new or reused screens and closes finishing ones. Results pass down through
 * the IntentForResult kept in mStarts. show then prints the top screen's texts, web pages, menus,
 * dialog and any new toast. View lookups go through roots, so a showing dialog or an open drawer
 * is searched before the screen.
 */
package sakh.com.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * The back stack. peek() is the top screen, the one pushed last, and the run loop ends once
     * the stack is empty.
     */
    private final Deque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();
    /** The start of each screen that the app opened, to hand its result back to the one below. */
    private final Map<Activity, ShadowActivity.IntentForResult> mStarts = new HashMap<>();
    /**
     * The toast text last seen by show, so that the same toast prints only once.
     */
    private String mLastToast;
    private PortalStandIn mPortal;

    /**
     * Runs the single test method through JUnit, so that the Robolectric runner sets up the app.
     * It prints each failure's trace and exits with 1 if any test failed.
     */
    public static void main(String[] args) throws Exception {
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The data folder comes from the portal.data system property, with a default. The address
        // returned by start() is set as portal.url before any activity is built.
        mPortal = new PortalStandIn(new File(System.getProperty("portal.data", "stubs/portal/example-data")), System.out);
        System.setProperty("portal.url", mPortal.start());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity the package manager resolves for a launcher intent in the app's
        // own package. get(0) throws if there is none.
        ComponentName main = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.getComponentName();
        // Service binders must be registered before the first screen opens and binds to them.
        bindOwnServices();
        open(launcher.setComponent(main));
        waitFor(3000);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Stops at end of input or once no screen is left. Blank lines are skipped. Every other
        // line is echoed with "> " and split into at most three words, so the third word keeps its
        // spaces, as in "type ID some text".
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
            // "wait MS" waits that many milliseconds; every other command waits one second.
            waitFor(words[0].equals("wait") && words.length > 1 ? Integer.parseInt(words[1]) : 1000);
            show();
        }
        mPortal.stop();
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
        // For each service the manifest declares, builds and creates an instance. Whatever its
        // onBind returns for an intent naming it is registered for that intent. A service
        // returning null is not registered.
        for (android.content.pm.ServiceInfo service : info.services) {
            ComponentName name = new ComponentName(app.getPackageName(), service.name);
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(service.name);
            Intent intent = new Intent().setComponent(name);
            android.os.IBinder binder = Robolectric.buildService(type).create().get().onBind(intent);
            if (binder != null)
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        }
    }

    /**
     * Returns false only for quit, which ends the run loop. A command naming nothing usable throws
     * IllegalArgumentException, which the loop prints.
     */
    private boolean command(String[] words) throws Exception {
        Activity top = mScreens.peek().get();
        // key joins the second and third words with one space, so an id name or text may contain a
        // space. It is empty for a one-word command. Example: "click Send message" gives the key
        // "Send message".
        String key = words.length > 1 ? words[1] + (words.length > 2 ? " " + words[2] : "") : "";
        switch (words[0]) {
            case "section": {
                NavigationView nav = top.findViewById(R.id.nav_view);
                // The name must match a Section constant, or valueOf throws. A hidden drawer item
                // is treated as missing.
                MenuItem item = nav.getMenu().findItem(Section.valueOf(words[1]).getMenuId());
                if (!item.isVisible())
                    throw new IllegalArgumentException("the drawer shows no " + words[1]);
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                break;
            }
            case "drawer":
                ((DrawerLayout) top.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
                break;
            case "click":
            case "long": {
                View view = find(key);
                if (view != null)
                    press(view, words[0].equals("long"));
                else if (words[0].equals("long") || !pickMenuItem(key) && !pickSpinnerEntry(key))
                    throw new IllegalArgumentException("no view, menu item or entry " + key);
                break;
            }
            case "type":
                ((EditText) field(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "enter": {
                TextView field = field(words[1]);
                // Sends the field's own IME action, or DONE when it names none, as a keyboard's
                // action key would.
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "scroll": {
                // Without an id, scrolls the first scrollable view under the first root (the
                // dialog, drawer or screen). The view moves down by its own height, so a list 600
                // px high moves 600 px.
                View list = words.length > 1 ? find(key) : scrollable(roots().get(0));
                if (list == null)
                    throw new IllegalArgumentException("nothing to scroll");
                if (list instanceof AbsListView)
                    ((AbsListView) list).scrollListBy(list.getHeight());
                else
                    list.scrollBy(0, list.getHeight());
                break;
            }
            case "swipe":
            case "drag": {
                RecyclerView.ViewHolder row = row(words[1]);
                RecyclerView list = (RecyclerView) row.itemView.getParent();
                ItemTouchHelper.Callback gestures = null;
                // The ItemTouchHelper is found among the list's item decorations, and its callback
                // is read from its private mCallback field. If there are several, the last one
                // wins.
                for (int i = 0; i < list.getItemDecorationCount(); i++)
                    if (list.getItemDecorationAt(i) instanceof ItemTouchHelper)
                        gestures = (ItemTouchHelper.Callback) org.robolectric.util.ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
                if (gestures == null)
                    throw new IllegalArgumentException("the list takes no swipe or drag");
                // A swipe is always sent as START. A drag moves the row onto the other row's
                // position, and if onMove accepts, clearView ends the drag as a lifting finger
                // would.
                if (words[0].equals("swipe"))
                    gestures.onSwiped(row, ItemTouchHelper.START);
                else if (gestures.onMove(list, row, row(words[2])))
                    gestures.clearView(list, row);
                break;
            }
            case "back": {
                // Back goes to the window of the top screen's dialog when one shows, else to the
                // screen's window. Both the down and the up event are sent, as a key press makes
                // them.
                View window = (dialog() != null ? dialog().getWindow() : top.getWindow()).getDecorView();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "open": {
                // A link from another app (a browser's): a VIEW intent that the manifest's filters resolve.
                Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(words[1])).addCategory(Intent.CATEGORY_BROWSABLE);
                List<android.content.pm.ResolveInfo> screens = top.getPackageManager().queryIntentActivities(link, 0);
                // If no activity resolves, the component stays null and start only prints the
                // intent.
                if (!screens.isEmpty())
                    link.setComponent(screens.get(0).activityInfo.getComponentName());
                // requestCode -1 means close hands no result back for this screen.
                start(new ShadowActivity.IntentForResult(link, -1, null));
                break;
            }
            case "up":
                // Up is the options item android.R.id.home, sent to the top screen.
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
                // An unknown command only prints the list and leaves the screens as they are.
                System.out.println("commands: section NAME | drawer | click ID-OR-TEXT | long ID-OR-TEXT | type ID TEXT"
                        + " | enter ID | scroll [ID] | swipe ROW | drag ROW ONTO-ROW | open URL | back | up | wait MS | shot FILE.png | quit");
        }
        return true;
    }

    /** Lets the app's clock and main looper run for that long: its posted, delayed and per-frame work and its answers. */
    private void waitFor(int millis) throws InterruptedException {
        // Runs at least one step, even for 0 ms. Each step advances app time by 20 ms and sleeps
        // 20 ms of real time, so the loop also gives work on other threads time to finish. A wait
        // of 1000 ms takes at most 50 steps.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (!mScreens.isEmpty())
                computeScroll(mScreens.peek().get().getWindow().getDecorView());
            followStartedActivities();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets scrolling views move on a frame, as a device's drawing does (a closing drawer, a pager). */
    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                computeScroll(((ViewGroup) view).getChildAt(i));
    }

    /** Starts the app's activities that the screens asked for, and closes finished ones. */
    private void followStartedActivities() {
        if (mScreens.isEmpty())
            return;
        // The next started activity is read before finishing screens close. Example: a top screen
        // that started another and finished itself is closed first, and the new one then opens
        // above the screen that was beneath it.
        ShadowActivity.IntentForResult next = shadowOf(mScreens.peek().get()).getNextStartedActivityForResult();
        while (!mScreens.isEmpty() && mScreens.peek().get().isFinishing())
            close(true);
        if (next != null)
            start(next);
    }

    /**
     * Destroys the top screen. The one below gets the result it asked for and, if showAgain,
     * comes back as on a device.
     */
    private void close(boolean showAgain) {
        ActivityController<? extends Activity> screen = mScreens.pop();
        Activity closed = screen.get();
        // Only the lifecycle steps this screen reached are undone: pause if it was resumed, stop
        // if it was started, and destroy in every case.
        Lifecycle.State state = ((ComponentActivity) closed).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED))
            screen.pause();
        // The start is removed whether or not a result is delivered, so mStarts only holds open
        // screens.
        ShadowActivity.IntentForResult start = mStarts.remove(closed);
        if (showAgain && !mScreens.isEmpty()) {
            // The screen below restarts, gets the result only if it asked for one (requestCode 0
            // or more), and resumes. All this happens before the closed screen stops, matching the
            // order of a device.
            mScreens.peek().restart();
            if (start != null && start.requestCode >= 0)
                shadowOf(mScreens.peek().get()).receiveResult(start.intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
            mScreens.peek().resume();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED))
            screen.stop();
        screen.destroy();
        System.out.println("  [closed " + closed.getClass().getSimpleName() + "]");
    }

    /**
     * Opens the started screen. With CLEAR_TOP the screens above an open one of its kind close; a
     * singleTop one (by the manifest or the intent) then gets the intent, another is opened anew.
     */
    private void start(ShadowActivity.IntentForResult next) {
        Intent intent = next.intent;
        ComponentName component = intent.getComponent();
        // An intent without a component, such as a link that no app activity resolved, is only
        // printed.
        if (component == null) {
            System.out.println("  [intent to another app: " + intent + "]");
            return;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        try {
            // Single-top comes from the intent flag or from the manifest's launch mode. A
            // component the package manager does not know ends the start here.
            singleTop |= mScreens.peek().get().getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            System.out.println("  [no such activity: " + component + "]");
            return;
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        // Walks from the top of the stack down. A screen matches when it has the target class and
        // either CLEAR_TOP is set or it is single-top and on top. Screens above it close without
        // showing again. Without single-top, the match closes too and a fresh screen opens. With
        // single-top, the match gets newIntent, with a restart and resume around it if it was not
        // on top. Example: A, B, C with C on top and CLEAR_TOP to A closes C, B, then A, and opens
        // a new A.
        for (ActivityController<? extends Activity> screen : mScreens) {
            if (!screen.get().getClass().getName().equals(component.getClassName())
                    || !(clearTop || singleTop && screen == mScreens.peek()))
                continue;
            boolean shown = screen == mScreens.peek();
            while (mScreens.peek() != screen)
                close(false);
            if (!singleTop) {
                close(false);
                break;
            }
            if (!shown)
                screen.restart();
            screen.newIntent(intent);
            if (!shown)
                screen.resume();
            System.out.println("  [back to " + screen.get().getClass().getSimpleName() + "]");
            return;
        }
        // The start is kept only for a screen that actually opened, keyed by its activity, so
        // close can hand back its result.
        if (open(intent))
            mStarts.put(mScreens.peek().get(), next);
    }

    @SuppressWarnings("unchecked")
    private boolean open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The screen below pauses and stops before the new one is built; close restarts it
            // later.
            if (!mScreens.isEmpty())
                mScreens.peek().pause().stop();
            // On a device a screen opens and draws its first frame (with its menu) before the
            // portal's answers come; here opening takes longer than the stand-in does.
            mPortal.hold();
            try {
                mScreens.push(Robolectric.buildActivity(type, intent).setup());
                // Idling 100 ms while the portal is held lets the new screen's first posted work
                // run before any answers are released.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } finally {
                mPortal.release();
            }
            System.out.println("  [opened " + type.getSimpleName() + "]");
            return true;
        } catch (ClassNotFoundException e) {
            System.out.println("  [no such activity: " + intent.getComponent() + "]");
            return false;
        }
    }

    /** The showing dialog of the top screen, if any. */
    private Dialog dialog() {
        // Searches from the most recently shown dialog backwards. Each dialog's context is
        // unwrapped through ContextWrappers to its activity, so a dialog belonging to a screen
        // below the top is ignored.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            android.content.Context context = dialogs.get(i).getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof Activity))
                context = ((android.content.ContextWrapper) context).getBaseContext();
            if (dialogs.get(i).isShowing() && context == mScreens.peek().get())
                return dialogs.get(i);
        }
        return null;
    }

    /** Where a tap lands, in turn: the showing dialog, else the open drawer, then the screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity top = mScreens.peek().get();
        DrawerLayout drawer = top.findViewById(R.id.drawer_layout);
        // A showing dialog is the only root, so taps cannot reach the screen behind it. An open
        // drawer is searched before the screen. With neither, only the screen is searched.
        if (dialog() != null)
            roots.add(dialog().getWindow().getDecorView());
        else if (drawer != null && drawer.isDrawerOpen(GravityCompat.START))
            roots.add(top.findViewById(R.id.nav_view));
        if (roots.isEmpty() || roots.get(0) instanceof NavigationView)
            roots.add(top.getWindow().getDecorView());
        return roots;
    }

    /** The shown view with that id name, or else the one showing that text. */
    private View find(String key) {
        for (View root : roots()) {
            // Within each root an id name is tried before text. An id wins over a text in the same
            // root, but a text in an earlier root wins over an id in a later one.
            View found = find(root, key, true);
            if (found == null)
                found = find(root, key, false);
            if (found != null)
                return found;
        }
        return null;
    }

    private View find(View view, String key, boolean byId) {
        // A view that is hidden or off screen is skipped together with its whole subtree.
        if (!onScreen(view))
            return null;
        // Only resource ids are compared by name. Text must match exactly, including case.
        if (byId ? isResource(view.getId()) && key.equals(name(view))
                : view instanceof TextView && key.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key, byId);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A field by id name, the text field inside a search box of that id, or the field after that label. */
    private TextView field(String key) {
        View view = find(key);
        if (view == null)
            throw new IllegalArgumentException("no field " + key);
        // A key naming a container, such as a search box, gives the first shown EditText inside
        // it. Otherwise the first EditText at or after the matched view, in depth-first order over
        // the shown views of its window, is used.
        if (!views(view, EditText.class).isEmpty())
            return views(view, EditText.class).get(0);
        List<View> all = views(view.getRootView(), View.class);
        for (View next : all.subList(all.indexOf(view), all.size()))
            if (next instanceof EditText)
                return (TextView) next;
        throw new IllegalArgumentException("no field after " + key);
    }

    /**
     * Taps (or long-presses) the view as a finger would: a tap lands on the middle of the view, a long
     * press on the nearest view around it that takes one, and a row of a list (ListView,
     * ExpandableListView, a dialog's list) is its list's item click.
     */
    private void press(View view, boolean longPress) {
        // Walks from the view up through its parents. A spinner prints its entries instead of
        // opening. A child of a list-like AdapterView becomes that list's item click or long
        // click. The first long-clickable view that handles a long press ends it. A clickable view
        // stops the walk for a tap. If nothing took the long press, the original view gets one; a
        // plain click ends in a tap on the original view.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof AbsSpinner && !longPress) {
                StringBuilder entries = new StringBuilder();
                for (int i = 0; i < ((AbsSpinner) v).getCount(); i++)
                    entries.append(i > 0 ? " | " : "").append(text(((AbsSpinner) v).getAdapter().getDropDownView(i, null, (AbsSpinner) v)));
                System.out.println("  [entries] " + entries);
                return;
            }
            if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (!longPress)
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                else if (list.getOnItemLongClickListener() != null)
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                else
                    list.showContextMenuForChild(v);
                return;
            }
            if (longPress && v.isLongClickable() && v.performLongClick())
                return;
            if (!longPress && v.isClickable())
                break;
        }
        if (longPress)
            view.performLongClick();
        else
            tap(view);
    }

    /** A finger's tap on the middle of the view's shown part: a touch down and up through its window. */
    private static void tap(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect gives the shown part in window coordinates, so a partly
        // scrolled-off view is hit in what remains. Example: a view shown from y 700 to 731 is
        // tapped at y 715.5.
        view.getGlobalVisibleRect(shown);
        long time = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(time, time, action, shown.exactCenterX(), shown.exactCenterY(), 0);
            // Dispatching through the root view routes the touch through the hierarchy by
            // position, as a finger's touch would be.
            view.getRootView().dispatchTouchEvent(touch);
            touch.recycle();
        }
    }

    /** The row of a RecyclerView that shows that text, for the gestures that its touch helper takes. */
    private RecyclerView.ViewHolder row(String key) {
        // Climbs from the matched view to the child sitting directly under a RecyclerView and
        // returns that child's holder.
        for (View v = find(key); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getParent() instanceof RecyclerView)
                return ((RecyclerView) v.getParent()).getChildViewHolder(v);
        throw new IllegalArgumentException("no list row " + key);
    }

    /** Picks an item of the top screen's toolbar or overflow menu by its id name or title. */
    private boolean pickMenuItem(String key) {
        for (Toolbar toolbar : views(mScreens.peek().get().getWindow().getDecorView(), Toolbar.class)) {
            Menu menu = toolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // A visible item matches by title or by resource entry name. A match counts as
                // picked even when performIdentifierAction reports it unhandled.
                if (item.isVisible() && (key.contentEquals(String.valueOf(item.getTitle()))
                        || isResource(item.getItemId()) && key.equals(toolbar.getResources().getResourceEntryName(item.getItemId()))))
                    return menu.performIdentifierAction(item.getItemId(), 0) || true;
            }
        }
        return false;
    }

    /** Picks the entry with that text in a shown spinner, as choosing it from its drop-down does. */
    private boolean pickSpinnerEntry(String key) {
        for (View root : roots())
            for (AbsSpinner spinner : views(root, AbsSpinner.class))
                for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
                    if (key.equals(text(spinner.getAdapter().getDropDownView(i, null, spinner)))) {
                        spinner.setSelection(i);
                        return true;
                    }
        return false;
    }

    /** The texts that a view (a spinner's entry) shows. */
    private static String text(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        // A layout's texts are joined depth first with spaces; any other view adds no text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            text.append(text.length() > 0 ? " " : "").append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /** The first shown view below root that can scroll on down. */
    private static View scrollable(View view) {
        if (!view.isShown())
            return null;
        // canScrollVertically(1) means there is more content below. A view already at its end is
        // passed over, and its children are searched instead.
        if (view.canScrollVertically(1))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollable(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The shown views of a type below root, root included. */
    private static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A hidden view yields nothing, and neither do its children.
        if (!root.isShown())
            return found;
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    private void show() {
        if (mScreens.isEmpty()) {
            System.out.println("[the app has ended]");
            return;
        }
        Activity top = mScreens.peek().get();
        // The screen's class and title head the output, followed by every shown text in tree
        // order, the web pages, each toolbar's visible menu titles, the top dialog's texts
        // indented further, and any new toast.
        System.out.println("[" + top.getClass().getSimpleName() + ": " + top.getTitle() + "]");
        print(top.getWindow().getDecorView(), "  ");
        printWebPages(top.getWindow().getDecorView());
        for (Toolbar toolbar : views(top.getWindow().getDecorView(), Toolbar.class)) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < toolbar.getMenu().size(); i++)
                if (toolbar.getMenu().getItem(i).isVisible())
                    items.append(items.length() > 0 ? " | " : "").append(toolbar.getMenu().getItem(i).getTitle());
            if (items.length() > 0)
                System.out.println("  [menu] " + items);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // A toast prints only when its text differs from the text last seen, so one toast shown
        // across several commands prints once.
        if (toast != null && !toast.equals(mLastToast))
            System.out.println("  [toast] " + toast);
        mLastToast = toast;
    }

    /**
     * The address of each web view of the screen, also behind the page's loading layout, or the
     * text of the page that it was handed as data, cut to about a line.
     */
    private static void printWebPages(View view) {
        // A WebView with a URL prints only that URL. Data loaded with a base URL prints with tags
        // replaced by spaces and whitespace collapsed, cut at 100 characters with an ellipsis.
        // Children are searched in either case.
        if (view instanceof WebView && ((WebView) view).getUrl() != null)
            System.out.println("  [web page " + ((WebView) view).getUrl() + "]");
        else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            String text = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            System.out.println("  [web page data: " + (text.length() > 100 ? text.substring(0, 100) + "…" : text) + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            printWebPages(((ViewGroup) view).getChildAt(i));
    }

    private void print(View view, String indent) {
        if (!onScreen(view))
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText prints its hint in parentheses. An error is appended, a resource
            // id adds a "#name" prefix, and line breaks become spaces, so each view takes one
            // line.
            if (text.length() == 0 && view instanceof EditText)
                text = "(" + ((EditText) view).getHint() + ")";
            if (((TextView) view).getError() != null)
                text = text + " [error: " + ((TextView) view).getError() + "]";
            if (text != null && text.length() > 0)
                System.out.println(indent + (isResource(view.getId()) ? "#" + name(view) + " " : "") + text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }

    /** Shown, and on the screen: not scrolled off it nor on another page of a pager. */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** Ids that the app's or the platform's resources give, not ones that code makes up. */
    private static boolean isResource(int id) {
        // Resource ids carry a nonzero package byte in their top bits, so they exceed 0xffffff.
        // Ids from View.generateViewId stay below that value.
        return id > 0xffffff;
    }

    private static String name(View view) {
        try {
            // getResourceEntryName throws for an id without an entry name; the number is printed
            // instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Draws the decor view at its laid-out size into an ARGB bitmap and writes it as a PNG. A
        // window of zero width or height makes createBitmap throw, and the run loop prints that
        // error.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screenshot " + file.getAbsolutePath() + "]");
    }
}
