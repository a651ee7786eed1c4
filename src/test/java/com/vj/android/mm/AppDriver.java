package com.vj.android.mm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import standin.backend.BackendServer;

/**
 * Does the host's part for the app under Robolectric: starts the backend stand-in, launches the
 * manifest's launcher activity and follows each activity that the app starts, the way Android
 * drives them.
 */
final class AppDriver {
    static final String OWNER_PHONE = "9000000001";
    static final String OWNER_PASSWORD = "pass1";

    private static BackendServer backend;
    /** The launcher activity of the last start. */
    static SplashScreen splash;

    private AppDriver() {
    }

    /** The backend stand-in, started once for the whole run. */
    static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start();
        }
        return backend;
    }

    /** Starts SplashScreen, answers its permission request, ends its wait: returns Login_Activity. */
    static Login_Activity start() throws Exception {
        backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS};
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(splash).getNextStartedActivity(); // the permission request that Android answers
        splash.onRequestPermissionsResult(101, permissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            long now = SystemClock.uptimeMillis();
            splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            Thread.sleep(20);
        }
        return follow(splash, Login_Activity.class);
    }

    /** Signs in through the screen's own fields and button; returns the started main screen. */
    static MarketManagerActivity signIn(Login_Activity login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.editUserName)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        drain();
        MarketManagerActivity main = follow(login, MarketManagerActivity.class);
        drain();
        return main;
    }

    /** From the start to the main screen as the owner. */
    static MarketManagerActivity startSignedIn() throws Exception {
        return signIn(start(), OWNER_PHONE, OWNER_PASSWORD);
    }

    /** Builds and shows the activity that {@code from} started last, which must be of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    static void drain() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            if (!latch.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError("background work did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main thread's work after a thread the app started has had time to post it. */
    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a picture of what the activity shows as target/screens/NAME.png. */
    static File picture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps a list row as a finger would: lays the window out, then clicks the row's own view. */
    static void tapRow(android.widget.ListView list, int position) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        list.setSelection(position);
        root.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a list view shows, as text. */
    static java.util.List<String> rows(android.widget.AdapterView<?> list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Brings the activity back to the front (pause, stop, restart, start, resume), then drains. */
    static void resume(Activity activity) throws InterruptedException {
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
        in.callActivityOnRestart(activity);
        in.callActivityOnStart(activity);
        in.callActivityOnResume(activity);
        drain();
    }

    /** Finishes {@code child} and hands its result to {@code parent}, as Android does. */
    static void finishInto(Activity child, Activity parent) throws InterruptedException {
        child.finish();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(parent);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        host.callActivityOnResume(parent);
        drain();
    }

    /**
     * Enters one record on AuctionWithGrade (the main screen in "Auction w Grade"): two taps on
     * broker row {@code row}, bags and rate on the keypad, grade {@code grade} (1-9), the first
     * farmer, Submit &amp; Close.
     */
    static void enterAuction(MarketManagerActivity main, int row, String bags, String rate, int grade)
            throws InterruptedException {
        AuctionWithGrade entry = EntryScreens.open(main, R.id.brokerNameListView, row, AuctionWithGrade.class);
        EntryScreens.type(entry, bags, rate);
        ((ViewGroup) entry.findViewById(R.id.gradeRadioGroup)).getChildAt(grade - 1).performClick();
        EntryScreens.pickFarmer(entry, 0);
        entry.findViewById(R.id.submitAndClose).performClick();
        finishInto(entry, main);
    }

    /**
     * Like follow, but the background work the new screen starts in onCreate runs after its first
     * frame is laid out, as on a device, where no answer from the network comes that soon.
     */
    static <T extends Activity> T followDrawn(Activity from, Class<T> type) throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        T shown;
        try {
            shown = follow(from, type);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        drain();
        return shown;
    }

    /** A fresh backend stand-in after {@code backend().stop()} (the stored records are gone). */
    static synchronized void restartBackend() throws Exception {
        backend = BackendServer.start();
    }
}
