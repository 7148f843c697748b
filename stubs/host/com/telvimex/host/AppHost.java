/*
 * Stand-in for Android's part in a run of the app under Robolectric: opens activities the way the
 * launcher and the activity manager do, runs the main looper and lets background tasks finish,
 * starts each activity the app asks for, hands results back, and tells what each screen shows.
 */
package com.telvimex.host;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.view.ViewPager;

import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Tutorial;
import com.telvimex.gj_bus.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> callers = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    public boolean verbose;
    private Toast lastToast;
    /** Intents the app started for other apps (a browser, a mail chooser, settings): not opened here. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * A new process of the app, as each run or test is: what an earlier one left in this JVM is
     * dropped (the app's static singletons and DB sessions, and the thread its exitApp leaves waiting
     * for a process end that never comes here).
     */
    @SuppressWarnings("deprecation")
    public AppHost() {
        String[][] singletons = {{"com.telvimex.util.BusDataQuery", "instance"}, {"com.telvimex.util.AppDataManager", "instance"},
                {"com.telvimex.util.BusDatabase", "instance"}, {"com.telvimex.util.BusDbHelper", "instance"},
                {"com.telvimex.gj_bus.My_Application", "session"}, {"com.telvimex.gj_bus.My_Application", "backgroundSession"}};
        try {
            for (String[] s : singletons) {
                java.lang.reflect.Field field = Class.forName(s[0]).getDeclaredField(s[1]);
                field.setAccessible(true);
                // Only these fields are reset; any other static state stays from earlier runs in
                // this JVM, where a new process would start fresh.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("Process Killer")) t.stop();
    }

    /** Opens the app as the launcher does: its MAIN/LAUNCHER activity. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            Activity top = top();
            if (top != null && !top.isFinishing()) {
                // Here the caller is paused and stopped before the new activity is created; on
                // Android it stops only after the new one has resumed.
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(controller);
            controller.setup();
            if (verbose) System.out.println(describe(controller.get()));
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    /**
     * The start as a person goes through it: grants the permissions the app asks for, opens the
     * launcher activity, answers the start's dialogs with their positive button, pages through the
     * first-run tutorial, and returns Home once it shows.
     */
    public Act_Home openHome() {
        // Granted before launch, so the app's checks for them pass from the start, where a device
        // first asks the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                                                                         Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        long end = System.currentTimeMillis() + 120_000;
        Dialog answered = null;
        Activity tutorial = null;
        while (!(top() instanceof Act_Home)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Home not reached:\n" + describe(top()));
            step();
            if (top() instanceof Act_Home) break;
            if (top() instanceof Act_Tutorial && top() != tutorial) {
                tutorial = top();
                readTutorial(tutorial);
            }
            Dialog d = latestDialog();
            if (d != null && d != answered) {
                answered = d;
                if (verbose) System.out.println(describe(top()));
                clickPositive(d);
            }
        }
        for (long settle = System.currentTimeMillis() + 500; System.currentTimeMillis() < settle; ) step();
        return (Act_Home) top();
    }

    /** The user pages through the first-run tutorial and taps its start button on the last page. */
    void readTutorial(Activity tutorial) {
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            if (verbose) System.out.println("  tutorial page " + (page + 1) + "/" + pager.getAdapter().getCount());
        }
        tutorial.findViewById(R.id.layout_start).performClick();
    }

    public static void clickPositive(Dialog d) {
        clickButton(d, DialogInterface.BUTTON_POSITIVE);
    }

    public static void clickButton(Dialog d, int which) {
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
    }

    /** The screen is made anew as a rotation makes it: its state saved, a new instance created from it. */
    public Activity recreate(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() != a) continue;
            c.recreate();
            for (int i = 0; i < callers.size(); i++) if (callers.get(i) == a) callers.set(i, c.get());
            return c.get();
        }
        throw new IllegalStateException("not open: " + a);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until an activity of the given type is on top, or fails after the timeout. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (type.isInstance(top())) return (T) top();
        }
        throw new AssertionError("not reached: " + type.getSimpleName() + "; on top: " + describe(top()));
    }

    /** Runs the app until the condition holds (e.g. a list has loaded). */
    public void runUntil(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out; on top: " + describe(top()));
                step();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One turn: the main looper, then the activity manager's work (starts, finishes, results). */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        if (verbose && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            Activity caller = top();
            ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            // An intent with no component counts as outside even when one of the app's own
            // activities would match it; Android would resolve it and open that activity.
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                outside.add(next);
                return;
            }
            if (forResult != null && forResult.requestCode >= 0) {
                callers.add(caller);
                requests.add(forResult.intent);
            }
            launch(next);
            return;
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) stack.remove(i).destroy();
        }
        Activity top = top();
        if (top != null && top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            // The finished screen is destroyed before the one below restarts; Android resumes the
            // one below first and only then stops and destroys the finished one.
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity back = top();
                // The result arrives before onRestart; Android delivers it after the activity
                // restarts, just before onResume.
                deliverResult(back, done.get());
                stack.get(stack.size() - 1).restart().resume();
                if (verbose) System.out.println(describe(back));
            }
            return;
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void deliverResult(Activity back, Activity done) {
        for (int i = callers.size() - 1; i >= 0; i--) {
            if (callers.get(i) == back) {
                callers.remove(i);
                shadowOf(back).receiveResult(requests.remove(i), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                return;
            }
        }
    }

    public static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** What a person sees: the screen's name and title, its visible texts, and a dialog if one shows. */
    public static String describe(Activity a) {
        if (a == null) return "(no screen)";
        StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "] " + a.getTitle() + "\n");
        texts(a.getWindow().getDecorView(), sb);
        Dialog d = latestDialog();
        if (d != null) {
            sb.append("  dialog:\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    public static List<String> texts(View root) {
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        List<String> out = new ArrayList<>();
        for (String line : sb.toString().split("\n")) if (!line.trim().isEmpty()) out.add(line.trim());
        return out;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) sb.append("  ").append(t.toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }
}
