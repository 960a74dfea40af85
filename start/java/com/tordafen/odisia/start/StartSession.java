/*
 * Drives the app under Robolectric from a script of typed steps and prints what each screen shows.
 * run plugs the emulated readers, withholds the runtime permissions and launches the first
 * activity. It then loops: read a step, apply it with step, settle, and print the snapshot. The
 * class keeps its own back stack of activity controllers. launch pushes or reuses a controller.
 * startPending turns the app's activity starts into launches, allows new permission requests and
 * destroys finishing activities, restarting the one below. stopped makes stop and close run each
 * lifecycle call once. snapshot, find and first walk the view trees of the activity and its
 * dialogs.
 */
package com.tordafen.odisia.start;

// The start's host: Robolectric stands in for the device. It launches the app's launcher activity (or a deep link),
// then reads typed steps from standard input and prints, after each step, the current activity and the texts it shows.

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CcidConnectionShadow.class)
@LazyApplication(LazyLoad.ON)
public class StartSession {

    /**
     * This prefix is put in front of a requested permission name in the package info so that name
     * stays ungranted; grant strips it again when the permission is allowed.
     */
    private static final String NOT_ALLOWED = "not-allowed:";
    /**
     * The back stack, bottom first; its last element is the current activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Controllers already paused and stopped, so stop does not repeat those calls, and an activity
     * uncovered by a finish is restarted only if it was stopped.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /**
     * getLastRequestedPermission keeps returning the same request object, so this set makes each
     * request be allowed only once across settle rounds.
     */
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    /**
     * The intent of a pending QR scan, saved by startPending and used up by the scan step.
     */
    private Intent scanRequest;

    @Test
    public void run() throws Exception {
        // As on a device, external storage is mounted when the Application, made on first use, sets its logs up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Start.plugReader also turns the Bluetooth adapter on before the Bluetooth permissions
        // are withdrawn below.
        Start.plugReader();
        // As on a device, the runtime permissions are not granted before the user allows them.
        grant(false, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Start.main sets start.link from its first argument. When it is empty, the QR scanner
        // activity opens as the launcher would open it; otherwise the link goes to MainActivity as
        // an ACTION_VIEW intent.
        String link = System.getProperty("start.link", "");
        if (link.isEmpty()) {
            launch(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), QRCodeScannerActivity.class.getName()));
        } else {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The first screen is printed once it has settled, before any step is read.
        settle();
        show();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // verb is the first word and arg is the rest, trimmed. For example, "tap  Sign in"
            // gives verb tap and arg "Sign in", while "back" gives an empty arg.
            String verb = line.split("\\s+", 2)[0];
            String arg = line.length() > verb.length() ? line.substring(verb.length()).trim() : "";
            if (verb.equals("quit")) {
                break;
            }
            // Only runtime exceptions are caught: a bad step prints "!" and the loop still settles
            // and prints the screen.
            try {
                step(verb, arg);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    /**
     * Acts on the top activity, or on its newest shown dialog if there is one. current() is null
     * on an empty stack, so any step that touches the activity then fails with a runtime
     * exception, which run prints.
     */
    private void step(String verb, String arg) throws InterruptedException {
        Activity activity = current();
        Dialog dialog = topDialog(activity);
        switch (verb) {
            case "tap":
                // The dialog is searched first, then the activity behind it. arg is either visible
                // text, matched ignoring case, or #id.
                View view = find(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), arg);
                if (view == null && dialog != null) {
                    view = find(activity.getWindow().getDecorView(), arg);
                }
                if (view == null || !view.isEnabled()) {
                    throw new IllegalArgumentException(view == null ? "no view " + arg : arg + " is disabled");
                }
                click(view);
                break;
            case "type":
                View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                View focused = root.findFocus();
                // Types into the focused EditText, or else the first EditText in the tree; setText
                // replaces any text already there.
                EditText edit = focused instanceof EditText ? (EditText) focused : (EditText) first(root, EditText.class);
                edit.setText(arg);
                break;
            case "row":
                // The form is "row N [listId [target]]". With a listId, the list is looked up by
                // id in the activity; a third word names a view inside the row to click instead of
                // the whole row.
                String[] parts = arg.split("\\s+");
                AdapterView<?> list = (AdapterView<?>) (parts.length > 1
                        ? find(activity.getWindow().getDecorView(), "#" + parts[1])
                        : first(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), AdapterView.class));
                int position = Integer.parseInt(parts[0]);
                // The row view is built fresh from the adapter, so the row need not be on screen.
                View row = list.getAdapter().getView(position, null, list);
                if (parts.length > 2) {
                    find(row, parts[2]).performClick();
                } else {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                break;
            case "menu":
                // The menu item is found by its id's entry name; getIdentifier returns 0 for an
                // unknown name.
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(arg, "id", activity.getPackageName()));
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "scan":
                if (scanRequest == null) {
                    throw new IllegalStateException("no scan is waiting");
                }
                // The request is cleared before the result is delivered, so each scan request
                // takes one code; the text arrives as SCAN_RESULT with RESULT_OK.
                Intent request = scanRequest;
                scanRequest = null;
                shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", arg));
                break;
            case "wait":
                // the app's timers (e.g. the RM lock's java.util.Timer) follow the real clock
                long end = System.currentTimeMillis() + 1000 * Long.parseLong(arg);
                // The looper runs in 100 ms slices, each paired with a real sleep, so both posted
                // tasks and real-clock timers move on; "wait 3" gives about 30 slices.
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                break;
            case "plug":
            case "unplug":
                Start.plug(arg, verb.equals("plug"));
                break;
            case "insert":
            case "remove":
                // The reader type comes from the app's preferences: USB maps to the usb reader and
                // any other value to bluetooth.
                String type = RuntimeEnvironment.getApplication().getSharedPreferences("Odisia", 0).getString("readerType", null);
                if (type == null) {
                    throw new IllegalStateException("no reader type is chosen yet");
                }
                Start.card(type.equals("USB") ? "usb" : "bluetooth", verb.equals("insert"));
                break;
            case "bluetooth":
                // the system switches the adapter, then tells the apps
                boolean on = arg.equals("on");
                if (!on && !arg.equals("off")) {
                    throw new IllegalArgumentException("bluetooth on|off");
                }
                // setEnabled alone sends no notice; the broadcast that follows carries the new
                // state.
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                break;
            case "referrer":
                // the store's broadcast after an install
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("referrer", arg));
                break;
            default:
                throw new IllegalArgumentException("steps: tap TEXT|#id, type TEXT, row N [listId], menu ID, back, scan TEXT, wait SECONDS,"
                        + " plug|unplug usb|bluetooth, insert|remove card, bluetooth on|off, referrer TEXT, quit");
        }
    }

    /**
     * Climbs to the nearest clickable ancestor and clicks it. If the climb reaches a list, the row
     * is clicked through performItemClick with its position, so the list's item listener runs. If
     * no ancestor is clickable, the original view is clicked.
     */
    private static void click(View view) {
        View clicked = view;
        while (!clicked.isClickable() && clicked.getParent() instanceof View) {
            if (clicked.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) clicked.getParent();
                int position = list.getPositionForView(clicked);
                list.performItemClick(clicked, position, list.getItemIdAtPosition(position));
                return;
            }
            clicked = (View) clicked.getParent();
        }
        (clicked.isClickable() ? clicked : view).performClick();
    }

    // Runs the main looper and the started activities until nothing has changed for a second (30 s at most).
    private void settle() throws InterruptedException {
        // before starts as null, so the first snapshot always counts as a change and resets
        // stableSince.
        String before = null;
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 30000;
        while (System.currentTimeMillis() < end) {
            // the app's clock goes on with the real one, so its delayed tasks run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startPending();
            String now = snapshot();
            if (!now.equals(before)) {
                before = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                return;
            }
            Thread.sleep(100);
        }
    }

    /**
     * In each settle round, it turns the app's recorded activity starts into launches, then
     * answers permission requests, then drops finished activities, in that order.
     */
    private void startPending() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // A start of a class ending in CaptureActivity is kept as the scan request instead of
            // being launched; starts aimed at other packages are dropped.
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("CaptureActivity")) {
                scanRequest = next;
                System.out.println("(the camera waits for a QR code: scan TEXT)");
            } else if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                launch(next);
            }
        }
        for (ActivityController<? extends Activity> controller : stack) {
            ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
            if (asked != null && answered.add(asked)) {
                // The system's permission dialog: the user allows.
                System.out.println("(permissions asked and allowed: " + String.join(", ", asked.requestedPermissions) + ")");
                grant(true, asked.requestedPermissions);
                // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
                // every permission asked is reported as allowed.
                int[] granted = new int[asked.requestedPermissions.length];
                controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
        }
        // Walking from the top down keeps the lower indexes valid as entries are removed. The new
        // top is restarted and resumed only when the old top finished and the new one had been
        // stopped.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                close(stack.remove(i));
                if (top && !stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /**
     * If the intent has CLEAR_TASK, the whole stack is closed first. A live instance of the same
     * class whose launch mode is not standard gets the intent through newIntent, after everything
     * above it is closed. Otherwise the top is stopped and a new activity is built on top.
     */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            // A null component makes this throw, and the error is rethrown below as
            // IllegalStateException naming the intent.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    close(stack.remove(stack.size() - 1));
                }
            }
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass() == type && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE && !controller.get().isFinishing()) {
                    while (stack.get(stack.size() - 1) != controller) {
                        close(stack.remove(stack.size() - 1));
                    }
                    controller.newIntent(intent);
                    return;
                }
            }
            if (!stack.isEmpty()) {
                stop(stack.get(stack.size() - 1));
            }
            // setup runs the new activity through create, start, post-create, resume and visible.
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + intent, e);
        }
    }

    // Robolectric's package manager grants every permission the manifest asks for: one not yet allowed is kept
    // out of the package's list until the user allows it.
    private static void grant(boolean granted, String... permissions) {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            // The prefix is stripped before the check, so repeated calls never stack it:
            // "not-allowed:" followed by a name stays the same when hidden again.
            String name = info.requestedPermissions[i].replace(NOT_ALLOWED, "");
            if (Arrays.asList(permissions).contains(name)) {
                info.requestedPermissions[i] = granted ? name : NOT_ALLOWED + name;
            }
        }
        // The application shadow is told as well, so permission checks through the context match
        // the package list.
        if (granted) {
            shadowOf(application).grantPermissions(permissions);
        } else {
            shadowOf(application).denyPermissions(permissions);
        }
    }

    /**
     * Pauses and stops a controller at most once; a repeat call while it is still in stopped does
     * nothing.
     */
    private void stop(ActivityController<? extends Activity> controller) {
        if (stopped.add(controller)) {
            controller.pause().stop();
        }
    }

    /**
     * Stops the controller first if needed, then removes it from stopped before destroying it, so
     * stopped never keeps destroyed controllers.
     */
    private void close(ActivityController<? extends Activity> controller) {
        stop(controller);
        stopped.remove(controller);
        controller.destroy();
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Checks the newest shown dialog first, skipping dialogs that are no longer showing or belong
     * to another activity.
     */
    private static Dialog topDialog(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && owner(shown.get(i)) == activity) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
     * wrapper; returns null if the dialog is not tied to an activity.
     */
    private static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * This text is what settle compares and show prints; an activity moved to the back of its task
     * is marked, so a backgrounded app shows in the output.
     */
    private String snapshot() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        if (activity == null) {
            return "(no activity: the app is closed)";
        }
        out.append("== ").append(activity.getClass().getSimpleName())
                .append(shadowOf(activity).isTaskMovedToBack() ? " (in the background)" : "").append('\n');
        texts(activity.getWindow().getDecorView(), out, "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog) == activity) {
                out.append("  [dialog]\n");
                texts(dialog.getWindow().getDecorView(), out, "    ");
            }
        }
        return out.toString();
    }

    private void show() {
        System.out.print(snapshot());
        System.out.flush();
    }

    /**
     * Skips invisible views and their subtrees. A TextView is listed if it has text, and an
     * EditText is always listed. Markers for #id, [edit], [x] or [ ], and (disabled) are added,
     * and newlines become spaces.
     */
    private static void texts(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // getId() > 0 leaves out views without an id, since View.NO_ID is -1.
            String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
            if ((text != null && text.length() > 0) || view instanceof EditText) {
                out.append(indent).append(id.isEmpty() ? "" : "#" + id + " ")
                        .append(view instanceof EditText ? "[edit] " : "")
                        .append(view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "")
                        .append(view.isEnabled() ? "" : "(disabled) ")
                        .append(text == null ? "" : text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A list with an adapter prints every row, each built fresh from the adapter, so rows
            // off screen appear too; the list's own child views are then not walked.
            if (group instanceof AdapterView && ((AdapterView<?>) group).getAdapter() != null) {
                AdapterView<?> list = (AdapterView<?>) group;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    out.append(indent).append("row ").append(i).append(":\n");
                    texts(list.getAdapter().getView(i, null, list), out, indent + "  ");
                }
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out, indent);
            }
        }
    }

    /**
     * Returns the entry name of the view's id, or an empty string when the id is not a resource,
     * which getResourceEntryName signals with a runtime exception.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Depth-first, parent before children, and the first match wins; hidden subtrees are not
     * searched. "#name" must equal the id's entry name, and other text matches a TextView's
     * trimmed text ignoring case, so "tap ok" finds a button showing "OK".
     */
    private static View find(View view, String what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.startsWith("#") ? view.getId() > 0 && idName(view).equals(what.substring(1))
                : view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(what)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view of the given type; unlike find, it also looks inside
     * hidden views.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
