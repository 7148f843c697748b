/*
 * The start of the app here: Robolectric is its host. Plays Android's and the user's part: grants the
 * permissions the app asks for, opens the launcher activity, answers the start's dialogs with their
 * positive button, and prints each screen reached until Home shows.
 * Run: see README ("Start the app").
 */
package com.telvimex.host;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import android.support.v4.view.ViewPager;

import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Tutorial;
import com.telvimex.gj_bus.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                                                                         Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost host = new AppHost();
        host.verbose = true;
        host.launch();
        long end = System.currentTimeMillis() + 120_000;
        Dialog answered = null;
        Activity tutorial = null;
        while (!(host.top() instanceof Act_Home)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Home not reached:\n" + AppHost.describe(host.top()));
            host.step();
            if (host.top() instanceof Act_Tutorial && host.top() != tutorial) {
                tutorial = host.top();
                readTutorial(tutorial);
            }
            Dialog d = AppHost.latestDialog();
            if (d != null && d != answered) {
                answered = d;
                System.out.println(AppHost.describe(host.top()));
                clickPositive(d);
            }
        }
        for (long settle = System.currentTimeMillis() + 2000; System.currentTimeMillis() < settle; ) host.step();
        System.out.println(AppHost.describe(host.top()));
    }

    /** The user pages through the first-run tutorial and taps its start button on the last page. */
    static void readTutorial(Activity tutorial) {
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            System.out.println("  tutorial page " + (page + 1) + "/" + pager.getAdapter().getCount());
        }
        tutorial.findViewById(R.id.layout_start).performClick();
    }

    static void clickPositive(Dialog d) {
        Button b = null;
        if (d instanceof AlertDialog) b = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        if (d instanceof android.support.v7.app.AlertDialog) b = ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        if (b != null) b.performClick();
    }
}
