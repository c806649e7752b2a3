package com.jalnoria.eber.driver;

import backend.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (`mvn -B test-compile exec:exec@run-app`): starts the backend stand-in on a
 * free port of 127.0.0.1, points the Remote Config stand-in's "country_url_list" at it, then runs
 * {@link LaunchScreenshot} under Robolectric, which launches the app, prints the texts of the
 * screen it reached and writes its screenshot. Exits 0 when that ran, 1 otherwise.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static void main(String[] args) throws Exception {
        // A value given on the command line is kept; only a missing one defaults to false.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Port 0 lets the system pick a free port.
        BackendServer backend = BackendServer.start(0);
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
        System.setProperty("maps.base.url", backend.mapsUrl());
        System.out.println("Backend stand-in: " + backend.url());
        Result result;
        try {
            result = new JUnitCore().run(LaunchScreenshot.class);
        } finally {
            backend.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTestHeader());
            System.out.println(failure.getTrace());
        }
        // The exit code is the only result the build sees.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
