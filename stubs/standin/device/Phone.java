// Device stand-in: the phone the app runs on under Robolectric. It starts the activities and services
// the app starts (as Android would: by class, or by action through the manifest), runs one typed line at a
// time (tap, type, item, back, dialog, open, screen), lets the main looper, AsyncTasks and the
// network settle, and prints what the screen shows. Device drives it from standard input, tests
// drive it directly.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Service;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.ToggleButton;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galberia.application.MyVolley;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.contentprovider.BackDoorConstants;
import com.galberia.services.CacheOnApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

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
    /** The page each web view was last told it loaded. */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /** Running services by class, and the IntentService intents still being handled on the worker. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<Class<?>, AtomicInteger> intentWork = new LinkedHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<Throwable> workerCrashes = new ArrayList<>();
    /** The screen waiting for the camera's picture (the camera app's capture). */
    private Screen captureCaller;
    private Intent capture;
    private int captureRequest, startId;
    /** The screen waiting for the person's answer to the system's permission prompt, and its request. */
    private Screen permissionCaller;
    private Intent permissionRequest;
    /** Where the phone is, once the person said: GPS reports it to each location listener, also to later ones. */
    private Location fix;
    private final Set<LocationListener> located = Collections.newSetFromMap(new WeakHashMap<>());
    private int toastsSeen;
    private final Set<Notification> notificationsSeen = new HashSet<>();
    /** The latest notification printed, which the notification line taps. */
    private StatusBarNotification notification;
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
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // Bluetooth LE, switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(bluetoothAdapter()).setEnabled(true);
        // The phone's own apps, each with what it answers ("action [type | scheme:[//host]]"); what none
        // of them nor the app answers, Android refuses with ActivityNotFoundException in the app.
        shadowOf(app).checkActivities(true);
        for (String[] other : new String[][] {{"com.android.mms", ".ui.ComposeMessageActivity", "Messages", Intent.ACTION_SEND + " text/plain"},
                {"com.android.email", ".activity.ComposeActivityEmail", "Email", Intent.ACTION_SEND + " text/plain", Intent.ACTION_SENDTO + " mailto:"},
                {"com.android.browser", ".BrowserActivity", "Browser", Intent.ACTION_VIEW + " http:", Intent.ACTION_VIEW + " https:"},
                {"com.google.android.apps.maps", ".MapsActivity", "Maps", Intent.ACTION_VIEW + " http://maps.google.com"},
                {"com.android.dialer", ".DialtactsActivity", "Phone", Intent.ACTION_DIAL + " tel:"},
                {"com.android.vending", ".AssetBrowserActivity", "Play Store", Intent.ACTION_VIEW + " market:"},
                {"com.android.camera", ".Camera", "Camera", MediaStore.ACTION_IMAGE_CAPTURE},
                {"com.android.settings", ".bluetooth.RequestPermissionActivity", "Settings", BluetoothAdapter.ACTION_REQUEST_ENABLE},
                {app.getPackageManager().getPermissionControllerPackageName(), ".permission.ui.GrantPermissionsActivity", "Permissions", PackageManager.ACTION_REQUEST_PERMISSIONS}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = other[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = other[0];
            info.applicationInfo.nonLocalizedLabel = other[2];
            // Built before Android 13, as these platform apps were: an explicit intent reaches them whatever it holds.
            info.applicationInfo.targetSdkVersion = Build.VERSION_CODES.S_V2;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName compose = new ComponentName(other[0], other[0] + other[1]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(compose);
            for (int i = 3; i < other.length; i++) {
                String[] answers = other[i].split(" ");
                Uri data = answers.length > 1 && answers[1].contains(":") ? Uri.parse(answers[1]) : null;
                IntentFilter filter = answers.length > 1 && data == null ? IntentFilter.create(answers[0], answers[1]) : new IntentFilter(answers[0]);
                if (data != null) {
                    filter.addDataScheme(data.getScheme());
                    if (data.getHost() != null) {
                        filter.addDataAuthority(data.getHost(), null);
                    }
                }
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(compose, filter);
            }
        }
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
        if (!pushTokens().contains("token")) {
            // Play services hands a new install its push token.
            deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        }
        // The launcher starts the screen its icon stands for.
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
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

    @Line("tap <id-name or shown text>")
    public void tap(String name) {
        View view;
        try {
            view = find(name.trim());
        } catch (Problem e) {
            view = withText(name.trim());
            if (view == null) {
                throw e;
            }
        }
        // A touch goes to the nearest view that takes clicks (a tab, a list row around a label).
        while (!view.isClickable() && view.getParent() instanceof ViewGroup && view.getParent() != view.getRootView()) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            throw new Problem(name + " is disabled");
        }
        view.performClick();
    }

    @Line("type <id-name> <text> (a date picker: yyyy-mm-dd; a rating bar: stars)")
    public void type(String args) {
        String[] a = args.trim().split(" ", 2);
        View view = find(a[0]);
        if (view instanceof RatingBar && a.length > 1 && a[1].matches("\\d+(\\.\\d+)?")) {
            ((RatingBar) view).setRating(Float.parseFloat(a[1]));
            return;
        }
        if (view instanceof DatePicker && a.length > 1 && a[1].matches("\\d{4}-\\d{2}-\\d{2}")) {
            String[] date = a[1].split("-");
            ((DatePicker) view).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            return;
        }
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
        if (row.hasOnClickListeners()) {
            row.performClick(); // a row that takes its own taps, as a finger on it does
        } else {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }

    @Line("swipe <id-name> <left|right|up|down> (a pager's page, a drawer from its edge, a list's rows)")
    public void swipe(String args) {
        String[] a = args.trim().split("\\s+");
        if (a.length != 2 || !a[1].matches("left|right|up|down")) {
            throw new Problem("swipe <id-name> <left|right|up|down>");
        }
        View view = find(a[0]);
        boolean left = a[1].equals("left");
        AdapterView<?> list = listIn(view);
        if (view instanceof PullToRefreshBase && a[1].equals("down") && (list == null || list.getFirstVisiblePosition() == 0)) {
            ((PullToRefreshBase<?>) view).setRefreshing(); // pulled down from the top
        } else if (a[1].matches("up|down") && list != null) {
            // A finger moving up brings the next screenful of rows, moving down the previous one.
            int first = list.getFirstVisiblePosition(), shown = Math.max(1, list.getLastVisiblePosition() - first);
            list.setSelection(Math.max(0, first + (a[1].equals("up") ? shown : -shown)));
        } else if (a[1].matches("up|down")) {
            throw new Problem(a[0] + " holds no list");
        } else if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + (left ? 1 : -1), false);
        } else if (view instanceof DrawerLayout && left) {
            ((DrawerLayout) view).closeDrawers();
        } else if (view instanceof DrawerLayout) {
            ((DrawerLayout) view).openDrawer(Gravity.START);
        } else {
            throw new Problem(a[0] + " does not move with a swipe");
        }
    }

    @Line("back (refuses a shown permission prompt)")
    public void back(String unused) {
        Dialog dialog = topDialog();
        if (permissionRequest != null && stack.contains(permissionCaller)) {
            answerPermission(false); // the system's prompt is on top: back refuses
        } else if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().activity.onBackPressed();
        }
    }

    @Line("turn (the phone turns sideways: Android makes the screen again)")
    public void turn(String unused) {
        if (top() == null) {
            throw new Problem("no screen is open");
        }
        top().controller.recreate();
        top().activity = top().controller.get();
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
        try {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            throw new Problem("no screen in this build answers " + describe(intent));
        }
    }

    @Line("photo <file> (the camera's picture)")
    public void photo(String file) {
        if (capture == null || !stack.contains(captureCaller)) {
            throw new Problem("the camera is not open");
        }
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            throw new Problem("the camera was given no file to write");
        }
        try {
            Files.copy(Path.of(file.trim()), Path.of(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new Problem("no picture in " + file.trim() + ": " + e);
        }
        capture = null;
        shadowOf(captureCaller.activity).callOnActivityResult(captureRequest, Activity.RESULT_OK, null);
    }

    @Line("push <key=value ...> (a push message's data; a value may hold spaces)")
    public void push(String args) {
        deliver(withData(new Intent("com.google.firebase.MESSAGING_EVENT"), args, "push <key=value ...>"));
    }

    /** A push message's data, key=value pairs (a value may hold spaces; none when null), as the intent's extras. */
    private static Intent withData(Intent intent, String pairs, String usage) {
        for (String pair : pairs == null ? new String[0] : pairs.trim().split("\\s+(?=[\\w.]+=)")) {
            int eq = pair.indexOf('=');
            if (eq < 1) {
                throw new Problem(usage + ", not " + pair);
            }
            intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    @Line("gcm <sender> <key=value ...> (a GCM message from that sender with that data)")
    public void gcm(String args) {
        String[] a = args.trim().split("\\s+", 2);
        if (a[0].isEmpty() || a[0].contains("=")) {
            throw new Problem("gcm <sender> <key=value ...>");
        }
        // As the GCM service does: an ordered broadcast to the app's package, its category the package.
        app.sendOrderedBroadcast(withData(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("from", a[0]), a.length > 1 ? a[1] : null, "gcm <sender> <key=value ...>"), null);
    }

    @Line("token <text> (the push service gives the app a new token)")
    public void token(String text) {
        if (text.isBlank()) {
            throw new Problem("token <text>");
        }
        pushTokens().edit().putString("token", text.trim()).commit();
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
    }

    @Line("notification [id-name] (taps the latest notification, or that view of its own layout)")
    public void notification(String name) {
        StatusBarNotification n = notification;
        if (!name.isBlank()) {
            View content = n == null || n.getNotification().contentView == null ? null : n.getNotification().contentView.apply(app, null);
            if (content == null || !List.of(app.getSystemService(NotificationManager.class).getActiveNotifications()).stream()
                    .anyMatch(shown -> shown.getNotification() == n.getNotification())) {
                throw new Problem("no notification is shown with its own layout");
            }
            for (View v : shown(content, false)) {
                if (name.trim().equals(idName(v))) {
                    v.performClick();
                    return;
                }
            }
            throw new Problem("the notification has no " + name.trim());
        }
        if (n == null || n.getNotification().contentIntent == null) {
            throw new Problem("no notification to tap");
        }
        notification = null;
        if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            app.getSystemService(NotificationManager.class).cancel(n.getTag(), n.getId());
        }
        try {
            n.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new Problem("the notification's action was cancelled");
        }
    }

    @Line("location <latitude> <longitude> (where the phone is; the person lets the app use it, allowing a shown prompt)")
    public void location(String args) {
        String[] a = args.trim().split("\\s+");
        if (a.length != 2 || !a[0].matches("-?\\d{1,2}(\\.\\d+)?") || !a[1].matches("-?\\d{1,3}(\\.\\d+)?")) {
            throw new Problem("location <latitude> <longitude>, e.g. location 37.79 -122.39");
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionRequest != null && stack.contains(permissionCaller)) {
            answerPermission(true);
        }
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(a[0]));
        fix.setLongitude(Double.parseDouble(a[1]));
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        located.clear();
    }

    /** The person's tap on the permission prompt's Allow or Don't allow, handed back to the screen that asked. */
    private void answerPermission(boolean allow) {
        String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(permissionCaller.activity).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        permissionRequest = null;
    }

    @Line("bluetooth <on|off> (the phone's Bluetooth switch)")
    public void bluetooth(String state) {
        if (!state.trim().matches("on|off")) {
            throw new Problem("bluetooth <on|off>");
        }
        if (state.trim().equals("off") && bluetoothAdapter().isEnabled()) {
            // Switching off ends every scan.
            for (ScanCallback scan : new ArrayList<>(shadowOf(bluetoothAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
                bluetoothAdapter().getBluetoothLeScanner().stopScan(scan);
            }
        }
        shadowOf(bluetoothAdapter()).setEnabled(state.trim().equals("on"));
    }

    @Line("beacon <uuid> <major> <minor> [rssi] (an iBeacon advertisement the phone's radio picks up)")
    public void beacon(String args) {
        String[] a = args.trim().split("\\s+");
        if (a.length < 3 || a.length > 4 || !a[0].matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}")
                || !a[1].matches("\\d{1,5}") || !a[2].matches("\\d{1,5}") || Integer.parseInt(a[1]) > 0xffff
                || Integer.parseInt(a[2]) > 0xffff || (a.length == 4 && !a[3].matches("-\\d{1,3}"))) {
            throw new Problem("beacon <uuid> <major 0-65535> <minor 0-65535> [rssi, e.g. -60]");
        }
        if (!bluetoothAdapter().isEnabled()) {
            throw new Problem("Bluetooth is off");
        }
        int major = Integer.parseInt(a[1]), minor = Integer.parseInt(a[2]);
        ShadowBluetoothLeScanner radio = shadowOf(bluetoothAdapter().getBluetoothLeScanner());
        // Apps scan in periods: the advertisement reaches them in their next one, and they act on
        // it when that period ends.
        for (int s = 0; s < 60 && radio.getScanCallbacks().isEmpty(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        if (radio.getScanCallbacks().isEmpty()) {
            throw new Problem("no app is scanning for beacons");
        }
        UUID uuid = UUID.fromString(a[0]);
        byte[] advertisement = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
        String mac = String.format("C0:FF:%02X:%02X:%02X:%02X", major >> 8, major & 0xff, minor >> 8, minor & 0xff);
        ScanResult result = new ScanResult(bluetoothAdapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(advertisement),
                a.length == 4 ? Integer.parseInt(a[3]) : -60, SystemClock.elapsedRealtimeNanos());
        List<ScanCallback> scans = new ArrayList<>(radio.getScanCallbacks());
        for (ScanCallback callback : scans) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (int s = 0; s < 60; s++) {
            scans.retainAll(radio.getScanCallbacks());
            if (scans.isEmpty()) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Line("wait <seconds> (the person waits; the phone keeps running)")
    public void wait(String seconds) {
        if (!seconds.trim().matches("\\d{1,3}")) {
            throw new Problem("wait <seconds>");
        }
        for (long end = System.currentTimeMillis() + 1000L * Integer.parseInt(seconds.trim()); System.currentTimeMillis() < end; ) {
            settle();
        }
    }

    @Line("screen")
    public void screen(String unused) {
        // Every line ends by printing the screen.
    }

    /** The resumed activity, or null once the app has closed. */
    /** Switches the phone off: every open screen is closed. */
    public void off() {
        for (Screen s : stack) {
            if (s.resumed) {
                s.controller.pause();
            }
            if (!s.stopped) {
                s.controller.stop();
            }
            s.controller.destroy();
        }
        stack.clear();
    }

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
            long before = System.currentTimeMillis();
            try {
                step();
            } catch (RuntimeException | Error e) {
                crashed(e);
            }
            // The app's own work on the main thread (e.g. a screen starting) is not waiting time.
            end += System.currentTimeMillis() - before;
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
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (notificationsSeen.add(n.getNotification())) {
                notification = n;
                CharSequence title = n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                if (title == null && n.getNotification().contentView != null) {
                    out.append("notification\n"); // its own layout, printed as a screen is
                    print(n.getNotification().contentView.apply(app, null), false, out);
                } else {
                    out.append("notification: ").append(title)
                            .append(": ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
                }
            }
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
            if (name == null && !dialog && v instanceof TextView && v.getId() >>> 24 == 0x01
                    && standInScreen(top().activity.getClass())) {
                // A stand-in's screen built in code names its views with the framework's ids.
                name = v.getResources().getResourceEntryName(v.getId());
            }
            if (name == null && v instanceof AdapterView && v.getParent() instanceof View) {
                name = idName((View) v.getParent()); // the list a pull-to-refresh view holds
            }
            String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).replace("\n", "\\n") : "";
            if (v instanceof AdapterView) {
                text = ((AdapterView<?>) v).getCount() + " items";
            } else if (v instanceof CompoundButton) {
                text = (v instanceof ToggleButton ? text + ", " : "") + (((CompoundButton) v).isChecked() ? "checked" : "not checked");
            } else if (v instanceof RatingBar) {
                text = ((RatingBar) v).getRating() + " of " + ((RatingBar) v).getNumStars() + " stars";
            } else if (v instanceof WebView && ((WebView) v).getUrl() != null) {
                text = ((WebView) v).getUrl();
            }
            if (name != null) {
                out.append("  ").append(name).append(text.isEmpty() ? "" : ": " + text).append('\n');
                if (v instanceof AdapterView) {
                    printRows((AdapterView<?>) v, out);
                }
            } else if (dialog && !text.isEmpty()) {
                out.append("  ").append(v instanceof Button ? "[" + text + "]" : text).append('\n');
            }
        }
    }

    /** A screen that is, or builds on, a stand-in's screen (neither the app's own nor the framework's). */
    private boolean standInScreen(Class<?> type) {
        for (; type != null && type != Activity.class; type = type.getSuperclass()) {
            if (!type.getName().startsWith(app.getPackageName() + ".") && !type.getName().startsWith("android.")) {
                return true;
            }
        }
        return false;
    }

    /** A list's laid-out rows, each as its position and the texts it shows. */
    private static void printRows(AdapterView<?> list, StringBuilder out) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            for (View v : shown(list.getChildAt(i), false)) {
                if (v instanceof CompoundButton && ((TextView) v).getText().length() == 0) {
                    texts.add(((CompoundButton) v).isChecked() ? "checked" : "not checked");
                } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    texts.add(String.valueOf(((TextView) v).getText()).replace("\n", "\\n"));
                }
            }
            if (!texts.isEmpty()) {
                out.append("    ").append(list.getFirstVisiblePosition() + i).append(": ").append(String.join(" | ", texts)).append('\n');
            }
        }
    }

    private void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        follow();
        if (fix != null) {
            List<LocationListener> listening = shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners();
            located.retainAll(listening);
            for (LocationListener listener : listening) {
                if (located.add(listener)) {
                    listener.onLocationChanged(fix);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (top() != null) {
            for (View v : shown(top().activity.getWindow().getDecorView(), false)) {
                v.computeScroll(); // a frame: what drawing does, so a sliding drawer or pager moves on
                if (v.getId() == CROUTON_TEXT_ID && v instanceof TextView) {
                    croutons.add(String.valueOf(((TextView) v).getText()));
                } else if (v instanceof WebView) {
                    pageLoaded((WebView) v);
                }
            }
        }
    }

    /** No web engine runs here: a page a shown web view loads counts as loaded, as its client is told. */
    private void pageLoaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (url != null && client != null && !url.equals(pages.put(web, url))) {
            client.onPageStarted(web, url, null);
            client.onPageFinished(web, url);
        }
    }

    private boolean busy() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            return true;
        }
        for (AtomicInteger work : intentWork.values()) {
            if (work.get() > 0) {
                return true;
            }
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
        runServices();
    }

    /**
     * Runs the services the app started as Android would: created once, then each start is a start
     * command; an IntentService handles its intents one at a time on a worker thread and stops when
     * done. A service stopped by the app or by itself is destroyed, and the running ones are what
     * ActivityManager reports.
     */
    private void runServices() {
        synchronized (workerCrashes) {
            for (Throwable e : workerCrashes) {
                crashed(e);
            }
            workerCrashes.clear();
        }
        // Stops and starts seen together are restarts (stop, start, ...): the service is stopped,
        // then started by its last start alone, as the stops in between undid the others.
        Set<Class<?>> restarted = new HashSet<>();
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            restarted.add(serviceClass(intent));
            stopService(serviceClass(intent));
        }
        Map<Class<?>, Intent> lastStart = new LinkedHashMap<>();
        List<Intent> starts = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            starts.add(intent);
            lastStart.put(serviceClass(intent), intent);
        }
        for (Intent intent : starts) {
            started.add(intent);
            Class<? extends Service> type = serviceClass(intent);
            if (type == null || (restarted.contains(type) && lastStart.get(type) != intent)) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            if (service.get() instanceof IntentService) {
                handleOnWorker(service.get(), intent);
            } else {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet())) {
            Service service = s.getValue().get();
            AtomicInteger work = intentWork.get(s.getKey());
            if (service instanceof IntentService ? work.get() == 0 : shadowOf(service).isStoppedBySelf()) {
                stopService(s.getKey());
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, type);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private Class<? extends Service> serviceClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            component = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        try {
            return component == null ? null : Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            notes.add(describe(intent) + ": " + component.getClassName() + " is not in the build yet");
            return null;
        }
    }

    private void handleOnWorker(Service service, Intent intent) {
        AtomicInteger work = intentWork.computeIfAbsent(service.getClass(), c -> new AtomicInteger());
        work.incrementAndGet();
        worker.execute(() -> {
            try {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } catch (InvocationTargetException e) {
                synchronized (workerCrashes) {
                    workerCrashes.add(e.getCause());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                work.decrementAndGet();
            }
        });
    }

    private void stopService(Class<?> type) {
        ServiceController<? extends Service> service = services.remove(type);
        if (service != null) {
            service.destroy();
        }
    }

    /** Where the push service's stand-in (FirebaseInstanceId) keeps the app's token. */
    private SharedPreferences pushTokens() {
        return app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    /** Hands a push service's event to the app's service for its action, as Play services does. */
    private void deliver(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0);
        if (info == null) {
            throw new Problem("no service in this build answers " + describe(intent));
        }
        try {
            Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1).destroy();
        } catch (ClassNotFoundException e) {
            throw new Problem(info.serviceInfo.name + " is not in the build yet");
        }
    }

    private void start(Intent intent, int requestCode) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        String other = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                captureCaller = top();
                capture = intent;
                captureRequest = requestCode;
                notes.add("the camera is open: photo <file> takes the picture");
                return;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                permissionCaller = top();
                permissionRequest = intent;
                notes.add("the app asks to use the phone's location: location <latitude> <longitude> allows it, back refuses");
                return;
            }
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
                // The system's "turn Bluetooth on?" prompt, answered yes.
                bluetooth("on");
                notes.add("the system turned Bluetooth on");
                if (requestCode >= 0 && top() != null) {
                    shadowOf(top().activity).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
                }
                return;
            }
            if (info == null || info.activityInfo == null) {
                notes.add("no screen in this build answers " + describe(intent));
                return;
            }
            name = info.activityInfo.name;
            other = info.activityInfo.packageName;
        }
        if (!other.equals(app.getPackageName())) {
            CharSequence label = other;
            try {
                label = app.getPackageManager().getApplicationLabel(app.getPackageManager().getApplicationInfo(other, 0));
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // not installed: the package name says which app
            }
            notes.add(label + " opens: " + describe(intent) + (intent.hasExtra(Intent.EXTRA_SUBJECT) ? " subject \"" + intent.getStringExtra(Intent.EXTRA_SUBJECT) + "\"" : "")
                    + (intent.hasExtra(Intent.EXTRA_TEXT) ? " text \"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
            return;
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
        if (top != null && !top.resumed && !top.activity.isFinishing()) {
            if (top.stopped) {
                top.controller.restart();
            }
            top.controller.resume();
            top.resumed = true;
            top.stopped = false;
        }
    }

    private BluetoothAdapter bluetoothAdapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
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
            // A dialog shown again (a dialog fragment's on start) is listed once more: keep one. One built
            // on the context a screen's receiver is given (the screen's own) shows over that screen.
            if (dialog.isShowing() && top() != null && (owner == top().activity || owner == top().activity.getBaseContext())
                    && !dialogs.contains(dialog)) {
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
            // A screen built in code (a sign-in service's stand-in) uses the framework's ids.
            id = app.getResources().getIdentifier(name, "id", "android");
            if (id == 0) {
                throw new Problem("the app has no view id " + name);
            }
        }
        for (View root : roots()) {
            for (View v : shown(root, true)) {
                if (v.getId() == id) {
                    return v;
                }
            }
        }
        throw new Problem(name + " is not on the screen");
    }

    /** The top dialog's window first, then the activity's. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (topDialog() != null) {
            roots.add(topDialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().activity.getWindow().getDecorView());
        }
        return roots;
    }

    /** The shown text view with this text, in the top dialog first, then in the activity. */
    private View withText(String text) {
        for (View root : roots()) {
            for (View v : shown(root, true)) {
                if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) {
                    return v;
                }
            }
        }
        return null;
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
        // A view in no window (a notification's own layout) counts as shown when it is visible.
        if (root.isAttachedToWindow() ? root.isShown() : root.getVisibility() == View.VISIBLE) {
            views.add(root);
            if (root instanceof ViewGroup && (intoLists || !(root instanceof AdapterView))) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View child = ((ViewGroup) root).getChildAt(i);
                    // A pager keeps the pages beside the shown one laid out off the screen.
                    if (!(root instanceof ViewPager) || root.getWidth() == 0 || (child.getRight() > root.getScrollX()
                            && child.getLeft() < root.getScrollX() + root.getWidth())) {
                        views.addAll(shown(child, intoLists));
                    }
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
