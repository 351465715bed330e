// Device stand-in: the phone the app runs on under Robolectric. It starts the activities the app
// starts (as Android would: by class, or by action through the manifest), runs one typed line at a
// time (tap, type, item, back, dialog, open, screen), lets the main looper, AsyncTasks and the
// network settle, and prints what the screen shows. Device drives it from standard input, tests
// drive it directly.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galberia.application.MyVolley;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.contentprovider.BackDoorConstants;
import com.galberia.services.CacheOnApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

public class Phone {

    /** A typed line: the method's name is the line's first word, the rest of the line its argument. */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Line {
        String value();
    }

    /** A line that cannot be done as typed (unknown view, no dialog, ...): said, not a crash. */
    public static class Problem extends RuntimeException {
        public Problem(String message) {
            super(message);
        }
    }

    /** The id Crouton 1.8.5 gives the text view of a text crouton. */
    private static final int CROUTON_TEXT_ID = 257;
    private static final long QUIET_MS = 300, SETTLE_MS = 5000, STEP_MS = 50;

    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Screen caller;
        int requestCode;
        boolean resumed = true, stopped;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final boolean rethrow;
    private final List<Screen> stack = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    private final Set<String> croutons = new LinkedHashSet<>();
    private int toastsSeen;
    private long clock = System.currentTimeMillis();

    /** @param rethrow true (tests): an exception from the app fails the caller; false (the start): it is printed. */
    public Phone(boolean rethrow) {
        this.rethrow = rethrow;
        // An installed app is signed: this device signs it with a stand-in certificate.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (installed.signatures == null) {
            installed.signatures = new Signature[] {new Signature(app.getPackageName().getBytes())};
        }
        // Installed from the app store, as a member's phone has it (so the store, not HockeyApp, offers updates).
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    /**
     * Points the app at the replacement server on this port, as the app's server backdoor
     * (GalberiaContentProvider) does: caches the server and re-reads the app's configuration.
     * Call it after the Application is created and before any screen starts.
     */
    public static void pointAppAt(int port) {
        Uri base = Uri.parse(AppSpecificConstatnts.getBaseApi());
        String server = base.buildUpon().encodedAuthority(base.getHost() + ":" + port).build().toString();
        CacheOnApp.getInstance().cache(server, BackDoorConstants.SP_CACHE_SERVER);
        CacheOnApp.getInstance().cache(true, BackDoorConstants.SP_CACHE_IS_SERVER_SAVED);
        AppSpecificConstatnts.setGalberiaConfigs(RuntimeEnvironment.getApplication());
    }

    /** Taps the app's launcher icon, settles and returns the screen. */
    public String launch() {
        app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return screen();
    }

    /** Does one typed line, settles and returns the screen (or a usage line for an unknown line). */
    public String line(String text) {
        String[] words = text.trim().split("\\s+", 2);
        Method method;
        try {
            method = getClass().getMethod(words[0], String.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method == null || method.getAnnotation(Line.class) == null) {
            return usage();
        }
        try {
            method.invoke(this, words.length > 1 ? words[1] : "");
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Problem) {
                notes.add(e.getCause().getMessage());
            } else {
                crashed(e.getCause());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return screen();
    }

    public String usage() {
        Set<String> lines = new TreeSet<>();
        for (Method m : getClass().getMethods()) {
            if (m.getAnnotation(Line.class) != null) {
                lines.add(m.getAnnotation(Line.class).value());
            }
        }
        return "lines: " + String.join(" | ", lines) + " | quit\n";
    }

    @Line("tap <id-name>")
    public void tap(String name) {
        View view = find(name.trim());
        if (!view.isEnabled()) {
            throw new Problem(name + " is disabled");
        }
        view.performClick();
    }

    @Line("type <id-name> <text>")
    public void type(String args) {
        String[] a = args.trim().split(" ", 2);
        View view = find(a[0]);
        if (!(view instanceof TextView)) {
            throw new Problem(a[0] + " takes no text");
        }
        view.requestFocus();
        ((TextView) view).setText(a.length > 1 ? a[1] : "");
    }

    @Line("item <list-id-name> <position>")
    public void item(String args) {
        String[] a = args.trim().split("\\s+");
        if (a.length != 2 || !a[1].matches("\\d+")) {
            throw new Problem("item <list-id-name> <position>");
        }
        AdapterView<?> list = listIn(find(a[0]));
        int position = Integer.parseInt(a[1]);
        if (list == null || position >= list.getCount()) {
            throw new Problem(a[0] + " has " + (list == null ? "no" : list.getCount()) + " items");
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Line("back")
    public void back(String unused) {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().activity.onBackPressed();
        }
    }

    @Line("dialog <button text>")
    public void dialog(String text) {
        Dialog dialog = topDialog();
        if (dialog == null) {
            throw new Problem("no dialog is shown");
        }
        for (View v : shown(dialog.getWindow().getDecorView(), true)) {
            if (v instanceof TextView && v.isClickable()
                    && text.trim().equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) {
                v.performClick();
                return;
            }
        }
        throw new Problem("the dialog has no button " + text.trim());
    }

    @Line("open <action or class> [key=value ...]")
    public void open(String args) {
        String[] a = args.trim().split("\\s+");
        if (a[0].isEmpty()) {
            throw new Problem("open <action or class> [key=value ...]");
        }
        Intent intent = isActivity(a[0]) ? new Intent().setClassName(app, a[0]) : new Intent(a[0]);
        for (int i = 1; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            if (eq < 1) {
                throw new Problem("extras are key=value, not " + a[i]);
            }
            intent.putExtra(a[i].substring(0, eq), a[i].substring(eq + 1));
        }
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Line("screen")
    public void screen(String unused) {
        // Every line ends by printing the screen.
    }

    /** The resumed activity, or null once the app has closed. */
    public Activity current() {
        return top() == null ? null : top().activity;
    }

    /** Every intent the app (or an open line) started, in order. */
    public List<Intent> started() {
        return started;
    }

    /**
     * Lets the app run until nothing changes: the main looper (its clock kept with real time),
     * AsyncTasks, Volley requests and the activities they start, for at most a few seconds.
     */
    public void settle() {
        long end = System.currentTimeMillis() + SETTLE_MS;
        long quietSince = System.currentTimeMillis();
        String last = null;
        while (System.currentTimeMillis() < end) {
            try {
                step();
            } catch (RuntimeException | Error e) {
                crashed(e);
            }
            String now = view() + croutons + notes + ShadowToast.shownToastCount();
            if (busy() || !now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** What the screen shows, with what happened since the last call (notes, toast, croutons). */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (String note : notes) {
            out.append("note: ").append(note).append('\n');
        }
        notes.clear();
        out.append(view());
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (String crouton : croutons) {
            out.append("crouton: ").append(crouton).append('\n');
        }
        croutons.clear();
        return out.toString();
    }

    private String view() {
        Screen top = top();
        if (top == null) {
            return "no screen: the app is closed\n";
        }
        StringBuilder out = new StringBuilder("screen ").append(top.activity.getClass().getName()).append('\n');
        print(top.activity.getWindow().getDecorView(), false, out);
        for (Dialog dialog : dialogs()) {
            out.append("dialog\n");
            print(dialog.getWindow().getDecorView(), true, out);
        }
        return out.toString();
    }

    /** Views with an app id, and in a dialog also its plain texts (title, message, [buttons]). */
    private void print(View root, boolean dialog, StringBuilder out) {
        for (View v : shown(root, false)) {
            String name = idName(v);
            String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).replace("\n", "\\n") : "";
            if (v instanceof AdapterView) {
                text = ((AdapterView<?>) v).getCount() + " items";
            } else if (v instanceof CompoundButton) {
                text = ((CompoundButton) v).isChecked() ? "checked" : "not checked";
            }
            if (name != null) {
                out.append("  ").append(name).append(text.isEmpty() ? "" : ": " + text).append('\n');
            } else if (dialog && !text.isEmpty()) {
                out.append("  ").append(v instanceof Button ? "[" + text + "]" : text).append('\n');
            }
        }
    }

    private void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        follow();
        shadowOf(Looper.getMainLooper()).idle();
        if (top() != null) {
            for (View v : shown(top().activity.getWindow().getDecorView(), false)) {
                if (v.getId() == CROUTON_TEXT_ID && v instanceof TextView) {
                    croutons.add(String.valueOf(((TextView) v).getText()));
                }
            }
        }
    }

    private boolean busy() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            return true;
        }
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(MyVolley.getRequestQueue());
            synchronized (requests) {
                return !requests.isEmpty();
            }
        } catch (ReflectiveOperationException | IllegalStateException e) {
            return false;
        }
    }

    /** Starts what the app started, closes what it finished, and resumes the screen on top. */
    private void follow() {
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            starts.add(0, s);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : starts) {
            started.add(s.intent);
            start(s.intent, s.requestCode);
        }
        for (Screen s : new ArrayList<>(stack)) {
            if (s.activity.isFinishing()) {
                close(s);
            }
        }
        resumeTop();
    }

    private void start(Intent intent, int requestCode) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                notes.add("no screen in this build answers " + describe(intent));
                return;
            }
            name = info.activityInfo.name;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            notes.add(describe(intent) + ": " + name + " is not in the build yet");
            return;
        }
        int cleared = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? 0 : stack.size();
        for (int i = stack.size() - 1; i >= 0 && cleared == stack.size(); i--) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.get(i).activity.getClass() == type) {
                cleared = i;
            }
        }
        for (Screen s : stack.subList(cleared, stack.size())) {
            s.activity.finish();
        }
        Screen caller = top();
        if (caller != null && caller.resumed) {
            caller.controller.pause();
            caller.resumed = false;
        }
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        screen.activity = screen.controller.get();
        screen.caller = caller;
        screen.requestCode = requestCode;
        stack.add(screen);
        if (caller != null && !caller.stopped) {
            caller.controller.stop();
            caller.stopped = true;
        }
    }

    private void close(Screen s) {
        stack.remove(s);
        if (s.resumed) {
            s.controller.pause();
        }
        if (s.requestCode >= 0 && stack.contains(s.caller)) {
            ShadowActivity result = shadowOf(s.activity);
            shadowOf(s.caller.activity).callOnActivityResult(s.requestCode, result.getResultCode(), result.getResultIntent());
        }
        resumeTop();
        if (!s.stopped) {
            s.controller.stop();
        }
        s.controller.destroy();
    }

    private void resumeTop() {
        Screen top = top();
        if (top != null && !top.resumed) {
            if (top.stopped) {
                top.controller.restart();
            }
            top.controller.resume();
            top.resumed = true;
            top.stopped = false;
        }
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void crashed(Throwable e) {
        if (rethrow) {
            throw new IllegalStateException("the app crashed", e);
        }
        e.printStackTrace();
        Throwable root = e;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        String at = "";
        for (StackTraceElement frame : root.getStackTrace()) {
            if (frame.getClassName().startsWith("com.")) {
                at = " at " + frame;
                break;
            }
        }
        notes.add("the app crashed: " + root + at);
    }

    /** Dialogs shown over the resumed activity, oldest first. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && top() != null && owner == top().activity) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** The shown view with this id name, in the top dialog first, then in the activity. */
    private View find(String name) {
        int id;
        try {
            id = Class.forName(app.getPackageName() + ".R$id").getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new Problem("the app has no view id " + name);
        }
        List<View> roots = new ArrayList<>();
        if (topDialog() != null) {
            roots.add(topDialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().activity.getWindow().getDecorView());
        }
        for (View root : roots) {
            for (View v : shown(root, true)) {
                if (v.getId() == id) {
                    return v;
                }
            }
        }
        throw new Problem(name + " is not on the screen");
    }

    /** The list itself, or the first list inside it (a pull-to-refresh list holds one). */
    private AdapterView<?> listIn(View view) {
        for (View v : shown(view, false)) {
            if (v instanceof AdapterView) {
                return (AdapterView<?>) v;
            }
        }
        return null;
    }

    /** The shown views under root in drawing order; a list's rows only when intoLists. */
    private static List<View> shown(View root, boolean intoLists) {
        List<View> views = new ArrayList<>();
        if (root.isShown()) {
            views.add(root);
            if (root instanceof ViewGroup && (intoLists || !(root instanceof AdapterView))) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    views.addAll(shown(((ViewGroup) root).getChildAt(i), intoLists));
                }
            }
        }
        return views;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() >>> 24 != 0x7f) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isActivity(String name) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private static String describe(Intent intent) {
        String what = intent.getAction() != null ? intent.getAction() : String.valueOf(intent.getComponent());
        return intent.getData() != null ? what + " " + intent.getData() : what;
    }
}
