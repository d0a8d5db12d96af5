/*
 * Holds the test-side setup that every Robolectric test of the app shares. start() fixes the media
 * player's stream length and pauses the frame clock, then starts the local backend server once per
 * JVM. waitFor() moves the main looper in steps and gives background threads real time until a
 * condition holds. records() reads back what the app sent to the server.
 */
package com.welmevan.halloween.collections;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the tests and the start: the backend stand-in, started once per JVM on the address of the app's
 * backend_base_url setting (what the app reports to it is read back from its records), and the device's media decoder
 * and frame clock.
 */
final class Backend {
    /**
     * The records folder can be set with the system property backend.records and defaults to
     * target/server-records.
     */
    static final Path RECORDS = Paths.get(System.getProperty("backend.records", "target/server-records"));

    private Backend() {
    }

    /** The server, or null when an earlier test of this JVM started it. */
    static HttpServer start() throws IOException {
        // Robolectric's MediaPlayer needs the length of each stream it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 100));
        // Frames only as the clock moves: the splash animation loops for as long as its screen is open.
        ShadowChoreographer.setPaused(true);
        try {
            // The address and port are fixed, so a second call in the same JVM fails to bind.
            return BackendServer.start("127.0.0.2", 8089, Paths.get("stubs/server/data.json"), RECORDS);
        } catch (BindException alreadyRunning) {
            // A port that is already bound is taken as the server from an earlier call, and null
            // tells the caller it has nothing to stop.
            return null;
        }
    }

    /** Runs the main looper and lets the app's background threads work until the condition holds. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The timeout is checked against real time, so 5 seconds allows about 20 passes of 200 ms
        // of looper time plus a 50 ms sleep.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Looper time moves 200 ms per pass, so delayed main-thread work runs even though the
            // frame clock is paused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) {
                return;
            }
            // A real sleep lets the app's worker threads finish network calls that the main looper
            // then receives.
            Thread.sleep(50);
        }
    }

    /** The JSON lines the server recorded of what the app sent (ringtone requests, reports). */
    static List<String> records() throws IOException {
        Path file = RECORDS.resolve("records.jsonl");
        // An absent file means nothing has been recorded, so the result is an empty list.
        return Files.exists(file) ? Files.readAllLines(file) : Collections.emptyList();
    }
}
