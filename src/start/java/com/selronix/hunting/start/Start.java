package com.selronix.hunting.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.Gender;
import com.kakao.usermgmt.response.model.UserAccount;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;
import com.perples.recosdk.RECOBeacon;
import com.perples.recosdk.RECOBeaconManager;
import com.selronix.hunting.AramFirebaseMessagingService;
import com.selronix.hunting.MainActivity;
import com.selronix.hunting.WebViewLayer;
import com.selronix.hunting.util.WebViewInterface;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer;

/**
 * The app's start under Robolectric, the host (there is no device here): it starts the stand-in server,
 * launches MainActivity, then reads calls from standard input, one a line, and after each prints what came of it.
 *   method|arg|...                         a call on the main webview's bridge (WebViewInterface), as the page makes it
 *   push|key=value|...                     a push message delivered to AramFirebaseMessagingService
 *   click|VIEW_ID, touch|VIEW_ID           a tap on a view of the top activity (a click, or a touch for touch listeners),
 *                                          else on the latest dialog's button (button1 OK, button2 cancel)
 *   beacon|in|uuid|major|minor|rssi        a beacon comes in range of both radios (RECO, Minew)
 *   beacon|out|uuid|major|minor            a beacon goes out of range
 *   kakao|id|nickname|email|phone|gender|MMDD|YYYY[|image]   a Kakao profile signs in
 *   device|line1|number, device|account|name, device|location|lat|lng, device|offline   the device's answers
 *   result|code|key=value...               the other app's answer to the last activity started for a result
 *   contact|name|number                    the contact picker's answer: that contact
 *   wait|ms                                the device's time goes on by ms
 * The tests use the same host: launch(), line(), settle().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaDrm.class, ShadowPrintService.class, ShadowPageWebView.class})
public class Start {
    // Controllers in start order; the newest one that is not finishing is the top activity.
    public static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    // One controller per service class; a repeated start of the same class reuses it (see host).
    public static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    // The last value reported under each key, so report prints only what changed since the
    // previous report.
    private static final Map<String, String> seen = new HashMap<>();
    private static final Set<ActivityController<? extends Activity>> paused = new HashSet<>(); // 새 화면 아래에서 멈춘 화면
    // Rows added by `contact` lines; a picked contact's URI ends with its 1-based row number.
    private static final MatrixCursor contacts = new MatrixCursor(new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});

    public static void main(String[] args) {
        // Runs this class through JUnit so Robolectric sets up the Android environment; failures
        // go to stderr.
        for (Failure failure : new JUnitCore().run(Start.class).getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 even after failures, which also ends any threads the app left running.
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        System.out.println(launch());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String text = in.readLine(); text != null; text = in.readLine()) {
            // Blank lines are skipped with no echo and no report.
            if (text.trim().isEmpty()) continue;
            System.out.println("> " + text);
            // A failing line prints its error, and the loop goes on with the next line.
            try {
                System.out.println(line(text));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** Starts the app as the device would: the user has granted its permissions, and media plays. */
    public static String launch() throws Exception {
        StubServer.start();
        // Clears what a previous launch left, so each launch starts with no activities, services
        // or seen values.
        stop();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so its first checks already find them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS);
        // Battery level 80 of scale 100, that is 80%, sent sticky so a later registration for it
        // still reads it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Every media source reports a 3000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Queries on the contacts authority are answered from the `contact` rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // setup() takes the activity through create, start, post-create, resume and visible.
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        // Waits at most 500 × 20 ms = 10 s, and goes on even if the server never answered.
        for (int i = 0; i < 500 && StubServer.answered.isEmpty(); i++) Thread.sleep(20); // 시작의 장비 등록이 서버에 닿을 때까지
        return report();
    }

    /** Ends what the last start left running: its services unbind from the radios. */
    public static void stop() {
        // Destroying the controllers, not just forgetting them, is what runs each service's
        // onDestroy.
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        // end skips the pause for activities already paused under another screen.
        for (ActivityController<? extends Activity> activity : activities) end(activity);
        services.clear();
        activities.clear();
        paused.clear();
        // Cleared so the first report of the next launch prints every value again.
        seen.clear();
    }

    public static MainActivity main() {
        // Reads MainActivity's static mContext; report() allows for it being null.
        return (MainActivity) MainActivity.mContext;
    }

    public static WebViewInterface bridge() {
        // The interface the app added to the main webview under WebViewLayer.JS_NAME.
        return (WebViewInterface) shadowOf(main().webview).getJavascriptInterface(WebViewLayer.JS_NAME);
    }

    public static Activity top() {
        ActivityController<? extends Activity> top = top_controller();
        return top == null ? null : top.get();
    }

    static ActivityController<? extends Activity> top_controller() {
        // Newest first, skipping finishing activities, so a screen that called finish() stops
        // being top before host removes it; null when every activity is finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) return activities.get(i);
        }
        return null;
    }

    // 기기처럼 onDestroy 까지 (멈춘 화면은 이미 onPause 를 받았다)
    static void end(ActivityController<? extends Activity> activity) {
        (paused.remove(activity) ? activity : activity.pause()).stop().destroy();
    }

    /** One line of input: makes the call, lets the app run, and tells what came of it. */
    public static String line(String text) throws Exception {
        // Limit -1 keeps empty fields, so "kakao|1|n|e|p||0101|1990" still has 8 fields, with an
        // empty gender.
        String[] a = text.split("\\|", -1);
        Context app = RuntimeEnvironment.getApplication();
        switch (a[0]) {
            case "push":
                Map<String, String> data = new HashMap<>();
                // Splits at the first '=', so values may contain '='; a field without '=' throws.
                for (int i = 1; i < a.length; i++) data.put(a[i].substring(0, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
                // A new service instance for each message; it is created but never destroyed or
                // kept in services.
                Robolectric.buildService(AramFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
                break;
            case "click":
                view(a[1]).performClick();
                break;
            case "touch":
                // A lone ACTION_UP at (0,0) with times 0, so only a listener acting on UP sees it.
                view(a[1]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                break;
            case "beacon":
                if (a[1].equals("in")) {
                    // Both radios sight the same beacon: uuid, major, minor, rssi.
                    RECOBeaconManager.sight(new RECOBeacon(a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5])));
                    MinewBeaconManager.sight(new MinewBeacon(a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5])));
                } else {
                    RECOBeaconManager.lose(a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                    // Minew's lose takes a beacon (rssi 0 here), RECO's takes uuid, major and
                    // minor.
                    MinewBeaconManager.lose(new MinewBeacon(a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]), 0));
                }
                break;
            case "kakao":
                // The image is the optional ninth field; an empty gender gives null, any other is
                // upper-cased into the enum, so an unknown name throws.
                Session.signIn(new MeV2Response(Long.parseLong(a[1]), a[2], a.length > 8 ? a[8] : null,
                        new UserAccount(a[3], a[4], a[5].isEmpty() ? null : Gender.valueOf(a[5].toUpperCase()), a[6], a[7])));
                break;
            case "device":
                // Each subcommand changes only what it names; an unknown one changes nothing and
                // still reports.
                if (a[1].equals("line1")) shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(a[2]);
                if (a[1].equals("account")) shadowOf(AccountManager.get(app)).addAccount(new Account(a[2], "com.google"));
                // No active network from here on; nothing in these lines restores one.
                if (a[1].equals("offline")) shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
                if (a[1].equals("location")) {
                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    location.setLatitude(Double.parseDouble(a[2]));
                    location.setLongitude(Double.parseDouble(a[3]));
                    // Sets only the last known GPS fix; no location updates are delivered.
                    shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
                }
                break;
            case "result":
                Intent answer = new Intent();
                // Extras start at the third field and are all strings.
                for (int i = 2; i < a.length; i++) answer.putExtra(a[i].substring(0, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
                answer_last(Integer.parseInt(a[1]), answer);
                break;
            case "contact":
                contacts.addRow(new Object[]{a[1], a[2]});
                answer_last(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(contacts.getCount()))));
                break;
            case "wait":
                // Moves the main looper's clock on, running tasks due within ms; background
                // threads are not waited for.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(a[1])));
                break;
            default:
                // Any other first field is taken as a bridge method name.
                call(a);
        }
        return report();
    }

    // 페이지가 하듯 브릿지 메서드를 부른다 (인자는 String / int)
    static void call(String[] a) throws Exception {
        for (Method method : WebViewInterface.class.getMethods()) {
            // The first public method with that name and argument count wins; overloads of equal
            // count are not told apart.
            if (method.getName().equals(a[0]) && method.getParameterCount() == a.length - 1) {
                Object[] args = new Object[a.length - 1];
                for (int i = 0; i < args.length; i++) {
                    // Only int parameters are parsed; every other parameter gets the raw string.
                    args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(a[i + 1]) : a[i + 1];
                }
                Object result = method.invoke(bridge(), args);
                // Printed at once, ahead of the report for this line.
                if (method.getReturnType() != void.class) System.out.println("returned: " + result);
                return;
            }
        }
        // run's loop prints this as "error: …".
        throw new IllegalArgumentException("no bridge call " + a[0] + " with " + (a.length - 1) + " arguments");
    }

    static View view(String id) {
        Activity activity = top();
        // The app's own ids are looked up first.
        View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        if (view != null) return view;
        // Dialog buttons carry framework ids (android:id/button1), hence the "android" package;
        // with no dialog ever shown this throws.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(activity.getResources().getIdentifier(id, "id", "android")); // 화면에 없으면 마지막 대화상자의 버튼
    }

    static void answer_last(int code, Intent data) {
        ShadowActivity shadow = shadowOf(main());
        // Only MainActivity's requests are answered, each one once, since it is taken off the
        // queue; with none pending, asked is null and this throws.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(asked.intent, code, data);
    }

    /** Lets the main looper, the background threads and the stand-in server run until the app is quiet. */
    public static void settle() throws InterruptedException {
        // 15 rounds of 40 ms give background threads and the server about 600 ms; the last idle
        // runs what they posted at the end.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: runs the services and activities that the app started or stopped. */
    static void host(StringBuilder out) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stops are handled before starts, so a service both stopped and started since the last
        // round ends up running.
        for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null; intent = shadowOf(app).getNextStoppedService()) {
            // A stop for a service never started here is ignored and not reported.
            ServiceController<? extends Service> service = services.remove(Class.forName(intent.getComponent().getClassName()));
            if (service != null) {
                service.destroy();
                out.append("service stopped: ").append(intent.getComponent().getShortClassName()).append('\n');
            }
        }
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // A repeated start of a running service is reported, but builds nothing and sends no
            // second startCommand.
            if (!services.containsKey(type)) services.put(type, Robolectric.buildService(type, intent).create().startCommand(0, 1));
            out.append("service started: ").append(intent.getComponent().getShortClassName()).append('\n');
        }
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            // Implicit intents are only reported by their action, never launched.
            out.append("activity started: ").append(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction())
                    .append(intent.getData() != null ? " " + intent.getData() : "").append(intent.getExtras() != null ? " " + intent.getExtras() : "").append('\n');
            if (intent.getComponent() == null) continue;
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (type == MainActivity.class && main() != null && !main().isFinishing()) continue; // singleTask : 이미 떠 있는 앱을 앞으로
            ActivityController<? extends Activity> below = top_controller();
            // paused.add is false for a controller already paused, so it is never paused twice.
            if (below != null && paused.add(below)) below.pause(); // 기기처럼 새 화면 아래의 화면은 멈춘다
            // Built with the app's intent, so the new activity reads its extras from getIntent().
            activities.add(Robolectric.buildActivity(type, intent).setup());
        }
        // Iterates a copy because ended activities are removed from the list.
        for (ActivityController<? extends Activity> activity : new ArrayList<>(activities)) {
            if (activity.get().isFinishing()) { // 끝난 액티비티
                end(activity);
                activities.remove(activity);
            }
        }
        ActivityController<? extends Activity> top = top_controller();
        if (top != null && paused.remove(top)) top.resume(); // 다시 맨 위에 오면 이어 간다
    }

    public static String report() throws Exception {
        StringBuilder out = new StringBuilder();
        int answered = -1; // 서버가 더 답하지 않을 때까지 (적어도 3 번)
        // At least 3 rounds; after that, more only while the server's answer count still grows, up
        // to 10.
        for (int round = 0; round < 3 || (round < 10 && answered != StubServer.answered.size()); round++) {
            answered = StubServer.answered.size();
            settle();
            // host runs after each settle, so services and activities it started get to settle in
            // the next round.
            host(out);
        }
        // Server answers are drained and printed once; the remaining lines print only on change.
        for (String answer : drain(StubServer.answered)) out.append("server: ").append(answer).append('\n');
        MainActivity main = main();
        if (main != null) {
            // names[i] labels layers[i]; both arrays must keep the same order and length.
            String[] names = {"APP", "APP_BOTTOM_MENU", "APP_LEFT_MENU", "APP_RIGHT_MENU", "APP_RIGHT1_PAGE", "APP_RIGHT2_PAGE", "APP_RIGHT3_PAGE",
                    "APP_RIGHT4_PAGE", "APP_RIGHT5_PAGE", "APP_RIGHT6_PAGE", "APP_OUTSITE_PAGE", "APP_BOTTOM_MENU_BAR", "APP_POPUP_WINDOW"};
            WebViewLayer[] layers = {main.var_webview_main, main.var_webview_bottom, main.var_webview_left, main.var_webview_right,
                    main.var_webview_right1_page, main.var_webview_right2_page, main.var_webview_right3_page, main.var_webview_right4_page,
                    main.var_webview_right5_page, main.var_webview_right6_page, main.var_webview_outsite_page, main.var_webview_bottom_menu, main.var_webview_popup};
            StringBuilder visible = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                WebView webview = layers[i].webview;
                changed(out, names[i], shadowOf(webview).getLastLoadedUrl());
                changed(out, names[i] + " reloads", String.valueOf(shadowOf(webview).getReloadInvocations()));
                changed(out, names[i] + " cache cleared", String.valueOf(shadowOf(webview).wasClearCacheCalled()));
                // The layer's layout visibility is what counts, not the webview's own.
                if (layers[i].layout.getVisibility() == View.VISIBLE) visible.append(names[i]).append(' ');
            }
            for (String name : new String[]{"intro", "top_menu", "loading"}) {
                // These ids must exist in MainActivity's layout, else findViewById gives null and
                // this throws.
                if (main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName())).getVisibility() == View.VISIBLE) {
                    visible.append(name).append(' ');
                }
            }
            // Always printed, even when unchanged.
            out.append("visible: ").append(visible.toString().trim()).append('\n');
            changed(out, "screen", "orientation " + main.getRequestedOrientation() + ", system ui " + main.getWindow().getDecorView().getSystemUiVisibility());
            // Reported only once MainActivity has created a player.
            if (main.mediaPlayer != null) changed(out, "mediaPlayer", shadowOf(main.mediaPlayer).getState() + (main.mediaPlayer.isLooping() ? " looping" : ""));
            ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
            for (int i = 0; i < downloads.getRequestCount(); i++) {
                // Keyed by index, so each request prints once unless its text changes.
                changed(out, "download " + i, shadowOf(downloads.getRequest(i)).getUri() + " -> " + shadowOf(downloads.getRequest(i)).getDestination());
            }
        }
        // Only the latest toast text, so two identical toasts in a row print once.
        changed(out, "toast", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog stays the latest one, reported with "(closed)".
        if (dialog != null) changed(out, "dialog", (dialog.isShowing() ? "" : "(closed) ") + shadowOf(dialog).getMessage());
        Context app = RuntimeEnvironment.getApplication();
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        for (Notification notification : notifications) {
            // Keyed by channel and post time, so a repost with a new when prints again.
            changed(out, "notification " + notification.getChannelId() + " " + notification.when, notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + (notification.extras.containsKey(Notification.EXTRA_PICTURE) ? " (picture)" : ""));
        }
        for (String job : drain(ShadowPrintService.jobs)) out.append("print job: ").append(job).append('\n');
        Activity top = top();
        changed(out, "top activity", top == null ? "none" : top.getClass().getSimpleName());
        return out.toString().trim();
    }

    static void changed(StringBuilder out, String what, String value) {
        // A null is neither printed nor recorded; "0" and "false" are recorded but not printed, so
        // a count falling back to 0 goes unseen.
        if (value != null && !value.equals(seen.put(what, value)) && !value.equals("0") && !value.equals("false")) {
            out.append(what).append(": ").append(value).append('\n');
        }
    }

    static List<String> drain(List<String> list) {
        // Locks the list itself, so a writer holding the same lock cannot add between the copy and
        // the clear.
        synchronized (list) {
            List<String> copy = new ArrayList<>(list);
            list.clear();
            return copy;
        }
    }

    /** The device's contacts app: the contacts that the `contact` lines picked. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor row = new MatrixCursor(contacts.getColumnNames());
            // The last path segment is the 1-based row; a number past the rows leaves no valid
            // position and getString throws.
            contacts.moveToPosition(Integer.parseInt(uri.getLastPathSegment()) - 1);
            row.addRow(new Object[]{contacts.getString(0), contacts.getString(1)});
            return row;
        }
        /**
         * Type, insert, delete and update do nothing; the picker only reads.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
