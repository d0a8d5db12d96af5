package com.welmevan.halloween.collections;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The backend stand-in for the tests and the start: started once per JVM on the address of the app's
 * backend_base_url setting. What the app reports to it is read back from its records.
 */
final class Backend {
    static final Path RECORDS = Paths.get(System.getProperty("backend.records", "target/server-records"));

    private Backend() {
    }

    /** The server, or null when an earlier test of this JVM started it. */
    static HttpServer start() throws IOException {
        try {
            return BackendServer.start("127.0.0.2", 8089, Paths.get("stubs/server/data.json"), RECORDS);
        } catch (BindException alreadyRunning) {
            return null;
        }
    }

    /** The JSON lines the server recorded of what the app sent (ringtone requests, reports). */
    static List<String> records() throws IOException {
        Path file = RECORDS.resolve("records.jsonl");
        return Files.exists(file) ? Files.readAllLines(file) : Collections.emptyList();
    }
}
