/*
 * The start of the app here, a stand-in for the device and its launcher: Robolectric is its host. Plays Android's and the user's part (see
 * AppHost.openHome) and prints each screen reached until Home shows, with what Home shows.
 * Run: see README ("Start the app").
 */
package com.telvimex.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.verbose = true;
        host.openHome();
        for (long settle = System.currentTimeMillis() + 2000; System.currentTimeMillis() < settle; ) host.step();
        System.out.println("Home reached:\n" + AppHost.describe(host.top()));
    }
}
