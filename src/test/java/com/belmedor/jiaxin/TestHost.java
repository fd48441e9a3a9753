package com.belmedor.jiaxin;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.view.ConversationActivity;
import com.belmedor.jiaxin.view.LoginActivity;
import com.belmedor.jiaxin.view.MainActivity;
import com.belmedor.jiaxin.view.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import jiaxin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does for the tests and the start: the backend replacement on loopback at the
 * port of AppConfig.BASE_URL, the screens under Robolectric.
 */
public final class TestHost {

    /** Seed account of the backend replacement (stubs/server-data). */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private static final String[] SINGLETONS = {"com.belmedor.jiaxin.db.DatabaseHelper",
            "com.belmedor.jiaxin.db.SelfDao", "com.belmedor.jiaxin.db.PartnerDao",
            "com.belmedor.jiaxin.db.PartnerInfoDao", "com.belmedor.jiaxin.db.PartnerCirEntryDao",
            "com.belmedor.jiaxin.db.AddressActDao", "com.belmedor.jiaxin.db.AddressGroupDao",
            "com.belmedor.jiaxin.db.AddressPartnerDao", "com.belmedor.jiaxin.db.AroundActDao",
            "com.belmedor.jiaxin.db.BusinessCirEntryDao", "com.belmedor.jiaxin.db.GroupDao",
            "com.belmedor.jiaxin.db.GroupInfoDao", "com.belmedor.jiaxin.db.HistoryInfoDao",
            "com.belmedor.jiaxin.common.LocCommon", "io.rong.imlib.RongIMClient", "io.rong.imkit.RongIM",
            "de.greenrobot.event.EventBus"};

    private TestHost() {
    }

    /** Starts the backend replacement afresh from its seed and forgets the app's singletons of the last test. */
    public static void reset() throws Exception {
        BackendServer.start(18080);
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Takes the backend replacement off the network, as when the phone has no connection; its state stays. */
    public static void serverDown() {
        BackendServer.stop();
    }

    /** Puts the backend replacement back on the network with the state it had. */
    public static void serverUp() throws Exception {
        final Method handle = BackendServer.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        serve(exchange -> {
            try {
                handle.invoke(null, exchange);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        });
    }

    /** Puts a broken gateway in the backend's place: every request gets HTTP 502 and an HTML page. */
    public static void serverBroken() throws Exception {
        serve(exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
    }

    private static void serve(HttpHandler handler) throws Exception {
        BackendServer.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 18080), 0);
        server.createContext("/", handler);
        server.start();
        Field field = BackendServer.class.getDeclaredField("server");
        field.setAccessible(true);
        field.set(null, server);
    }

    /** Waits until the latest dialog (the screen's loading dialog) is no longer shown. */
    public static void dialogCloses() throws Exception {
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 10 s");
    }

    /** Waits until the activity starts another screen, and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits until the activity starts the given screen, and returns it set up. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Logs in from the launcher with stored credentials, as a returning user does, and returns the main screen. */
    public static MainActivity loginFromLauncher(String phone, String password) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PreferencesUtils.putBoolean(context, "show_splash", false);
        PreferencesUtils.putString(context, "user_phone_num", phone);
        PreferencesUtils.putString(context, "user_password", password);
        return open(launch(), MainActivity.class);
    }

    /** Starts the launcher screen. */
    public static Activity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Starts from the launcher once the guide was seen, and waits for the login screen. */
    public static LoginActivity openLoginFromLauncher() throws Exception {
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "show_splash", false);
        return open(launch(), LoginActivity.class);
    }

    /** Hands the result of a finished screen back to the screen that started it for that request. */
    public static void returnResult(Activity to, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The next intent (the IM's rong:// intent) resolves through the manifest to the chat screen; opens it with that title. */
    public static ConversationActivity openChat(Activity from, String title) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(ConversationActivity.class.getName(),
                from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) chat.findViewById(R.id.tv_titlebar_title)).getText().toString());
        return chat;
    }

    /** The screen's fragment of that type. */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    /** A field of the backend replacement's in-memory state: a static field of BackendServer. */
    public static <T> T serverState(String field) throws Exception {
        return serverState(null, field);
    }

    /** A field of a record in the backend replacement's state (of BackendServer itself when the record is null). */
    @SuppressWarnings("unchecked")
    public static <T> T serverState(Object record, String field) throws Exception {
        Field f = (record == null ? BackendServer.class : record.getClass()).getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(record);
    }

    /** Waits until the value is as wanted; fails with the last value. */
    public static void awaitValue(Callable<String> actual, Predicate<String> wanted) throws Exception {
        try {
            idleUntil(() -> wanted.test(actual.call()));
        } catch (AssertionError e) {
            throw new AssertionError(actual.call());
        }
    }

    /** Waits until a toast with the given text shows. */
    public static void toastShows(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static StringBuilder visibleTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** The texts of the visible TextViews under a view, in layout order, each followed by " | ". */
    public static String visibleTexts(View view) {
        return visibleTexts(view, new StringBuilder()).toString();
    }

    /** Waits until the TextView shows the text. */
    public static void textIs(View view, String text) throws Exception {
        awaitValue(() -> ((TextView) view).getText().toString(), text::equals);
    }

    /** The EditText of a list menu bar row (layout_list_menu_bar). */
    public static EditText editTextOfBar(Activity screen, int barId) {
        return (EditText) screen.findViewById(barId).findViewById(R.id.lmb_center_ed);
    }

    /** The first visible view under root with that id or text, or null. */
    public static View findView(View root, Object idOrText) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idOrText.equals(root.getId())
                || root instanceof TextView && idOrText.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findView(((ViewGroup) root).getChildAt(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until a visible view with that id or text shows under root, and returns it. */
    public static View awaitView(View root, Object idOrText) throws Exception {
        View[] found = new View[1];
        idleUntil(() -> (found[0] = findView(root, idOrText)) != null);
        return found[0];
    }

    /** Waits for the view with that id or text under root and clicks it. */
    public static void click(View root, Object idOrText) throws Exception {
        awaitView(root, idOrText).performClick();
    }

    /** Clicks the item with that text in the latest dialog (a menu or an action sheet). */
    public static void clickInDialog(String text) throws Exception {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the list row that shows the text, as the user taps it. */
    public static void clickRow(AbsListView list, String text) throws Exception {
        int position = list.getPositionForView(awaitView(list, text));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** The visible texts of each data row of the list (headers and footers left out). */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(visibleTexts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** Waits until the first texts of the rows are, in order, the expected list ("[a, b]"). */
    public static void rowsAre(ListView list, String expected) throws Exception {
        awaitValue(() -> {
            List<String> first = new ArrayList<>();
            for (String row : rows(list)) {
                first.add(row.split(" \\| ")[0]);
            }
            return first.toString();
        }, expected::equals);
    }

    /** The user's drag on a pull-to-refresh list: dy > 0 pulls down at the top, dy < 0 scrolls to the end and pulls up. */
    public static void pull(ListView list, float dy) throws Exception {
        if (dy < 0) {
            list.setSelection(list.getCount() - 1);
            idleUntil(() -> true);
        }
        View refreshable = (View) list.getParent();
        float y = dy > 0 ? 10 : refreshable.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Writes a 300x300 JPEG photo, as the camera does. */
    public static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    /** Mounts the external storage and a media store whose album holds the given photo files. */
    public static void mountMediaStore(String... photoPaths) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.photoPaths = photoPaths;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The contacts ContactUtils reads: names and numbers in turn, in the phone's memory and on the SIM card. */
    public static void contacts(String[] phoneMemory, String[] simCard) {
        ContactsProvider.phoneMemory = phoneMemory;
        ContactsProvider.simCard = simCard;
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, "icc");
    }

    /** The system media store: the album's photos; a camera's output file is handed back as scanned. */
    public static class MediaStoreProvider extends QueryProvider {
        static String[] photoPaths = {};

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : photoPaths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
    }

    /** The phone's contacts (ContactsContract) and the SIM card's (authority "icc"). */
    public static class ContactsProvider extends QueryProvider {
        static String[] phoneMemory = {};
        static String[] simCard = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            boolean sim = "icc".equals(uri.getAuthority());
            String[] entries = sim ? simCard : phoneMemory;
            MatrixCursor cursor = new MatrixCursor(sim ? new String[]{"name", "number"} : projection);
            for (int i = 0; i < entries.length; i += 2) {
                cursor.newRow().add(Phone.CONTACT_ID, i / 2 + 1).add(sim ? "name" : Phone.DISPLAY_NAME, entries[i])
                        .add(sim ? "number" : Phone.NUMBER, entries[i + 1]);
            }
            return cursor;
        }
    }

    /** A content provider that only answers queries. */
    abstract static class QueryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
