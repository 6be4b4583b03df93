package com.chestnutwy.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: runs the installed app under Robolectric from its manifest (the application, then the launcher activity)
 * on a device with a camera that has a flash, prints the screen, writes a screenshot, then takes commands from the
 * standard input as a person's hands on the device: tap ID, type ID TEXT, swipe ID left|right, back, shake, wait MS,
 * shot FILE, quit. Run by start.sh through JUnit; not a test (surefire doesn't pick it up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The top of the stack is the foreground activity.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    /**
     * One controller per service class, created on the first start and reused for later starts.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by all services and raised on every start, so each start command gets a new id.
     */
    private int startId;
    /**
     * The toast last printed, so the same toast is not printed again after every command.
     */
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A back-facing camera at index 0 and the camera and flash features, so the app finds a
        // camera with a flash.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered so that shake() has an accelerometer to send readings from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        // 3 s of looper time for startup work before the first print.
        settle(3000);
        print();
        shot(System.getProperty("start.shot", "screen.png"));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // At most three parts, so the TEXT of "type" keeps its spaces. A blank line gives an
            // empty first word and is skipped.
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                // Only "quit" returns false; the end of the input also ends the loop.
                if (!command(w)) {
                    break;
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(300);
            print();
        }
        // Activities are torn down from the top of the stack down.
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    private boolean command(String[] w) throws Exception {
        switch (w[0]) {
            case "tap":
                view(w[1]).performClick();
                break;
            case "type":
                EditText edit = (EditText) view(w[1]);
                edit.requestFocus();
                // Appends to any text already there; "type ID" alone only focuses the field.
                edit.getText().append(w.length > 2 ? w[2] : "");
                break;
            case "swipe":
                // Any word but "left" swipes right; a missing word throws and is reported.
                swipe(view(w[1]), "left".equals(w[2]));
                break;
            case "back":
                top().onBackPressed();
                break;
            case "shake":
                shake();
                break;
            case "wait":
                settle(Long.parseLong(w[1]));
                break;
            case "shot":
                shot(w[1]);
                break;
            case "quit":
                return false;
            default:
                System.out.println("! commands: tap ID, type ID TEXT, swipe ID left|right, back, shake, wait MS, shot FILE, quit");
        }
        return true;
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        ComponentName c = intent.getComponent();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        // setup() takes the activity through create, start and resume, as a launch would.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private boolean running(String activityClass) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(activityClass)) {
                return true;
            }
        }
        return false;
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Runs a service that the app started, as the system would. */
    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Creates the service only once; each start sends a new start command.
        if (!services.containsKey(cls)) {
            services.put(cls, Robolectric.buildService(cls, intent).create());
        }
        services.get(cls).withIntent(intent).startCommand(0, ++startId);
    }

    /** Lets the main looper and the background work run for a while, then follows started and finished activities. */
    private void settle(long ms) throws Exception {
        // idleFor advances this clock by 50 ms per round, so a settle of 3000 ms is 60 rounds
        // whatever the real time.
        long end = SystemClock.uptimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!stack.isEmpty()) {
                draw(); // as on a device, a frame finishes scrolls such as the pager's
            }
            // Real sleep lets background threads make progress; the looper clock alone does not
            // run them.
            Thread.sleep(20);
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                runService(next);
            }
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Launcher intents for an activity already on the stack are dropped rather than
                // stacked again.
                if (next.hasCategory(Intent.CATEGORY_LAUNCHER) && running(next.getComponent().getClassName())) {
                    // a launcher intent for a running task brings it to the front, where it already is
                    continue;
                }
                // Only the app's own activities are opened. An intent without a component, or one
                // for another package, is just printed.
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    if (!stack.isEmpty()) {
                        // The activity beneath is paused and stopped, as when it goes to the
                        // background.
                        stack.peek().pause().stop();
                    }
                    open(next);
                } else {
                    System.out.println("(intent to another app: " + next + ")");
                }
            }
            // Repeated, so a chain of finishing activities all close. The activity then on top is
            // restarted and resumed.
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
        } while (SystemClock.uptimeMillis() < end && !stack.isEmpty());
        // Runs whatever is due at the final clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(String idName) {
        // An unknown name gives 0, which neither lookup tries, so it ends in the error below.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, since it covers the activity.
        View v = d != null && d.isShowing() && id != 0 ? d.findViewById(id) : null;
        if (v == null && id != 0) {
            v = top().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on the screen");
        }
        return v;
    }

    private void swipe(View v, boolean left) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float y = at[1] + v.getHeight() / 2f;
        // From 80 % to 20 % of the width for left, the reverse for right, along the vertical
        // middle.
        float from = at[0] + v.getWidth() * (left ? 0.8f : 0.2f);
        float to = at[0] + v.getWidth() * (left ? 0.2f : 0.8f);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart, then the up at 110 ms, all timed from t.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Shakes the device: strong accelerometer readings, one way then the other. */
    private void shake() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 12; i++) {
            // 12 readings of ±25 on x and y with 9.8 on z, alternating in sign, 60 ms apart.
            float g = i % 2 == 0 ? 25f : -25f;
            SensorEvent e = SensorEventBuilder.newBuilder(accel, new float[]{g, g, 9.8f})
                    .setTimestamp(System.nanoTime()).build();
            shadow.sendSensorEventToListeners(e);
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("(the app has exited)");
            return;
        }
        System.out.println("== " + top().getClass().getName());
        print(top().getWindow().getDecorView(), "");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("== dialog");
            print(d.getWindow().getDecorView(), "");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Printed only when it differs from the last toast printed.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("== toast: " + toast);
        }
        lastToast = toast;
        System.out.flush();
    }

    private void print(View v, String indent) {
        // Hidden views are skipped along with their children.
        if (!v.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // an id made in code
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.isSelected()) {
            line.append(" [selected]");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private Bitmap draw() {
        View root = top().getWindow().getDecorView();
        // At least 1 × 1, since a bitmap cannot have a zero size, as before the first layout.
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }

    private void shot(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + new File(file).getAbsolutePath() + ")");
    }
}
