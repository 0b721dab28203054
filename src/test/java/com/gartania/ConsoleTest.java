/*
 * Base for the console-driven tests: a new server per test in its own plugins folder, plus helpers
 * to run console lines and to read or edit the plug-in's files.
 */
package com.gartania;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.standin.StandinServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, as its console does, in a fresh plugins folder. */
abstract class ConsoleTest {
    /**
     * JUnit gives each test a new temporary folder.
     */
    @TempDir
    Path plugins;
    StandinServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = StandinServer.start(plugins.toFile());
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Reuses the same folder, so written files survive the restart.
     */
    void restart() throws Exception {
        server.stop();
        startServer();
    }

    /** What the console lines printed. */
    String run(String... lines) {
        // Marks the output length so only the text these lines print is returned.
        int from = server.output.length();
        for (String line : lines) server.console(line);
        return server.output.substring(from);
    }

    Path file(String name) {
        return plugins.resolve("GartaNia").resolve(name);
    }

    void edit(String name, String from, String to) throws IOException {
        String text = Files.readString(file(name), StandardCharsets.UTF_8);
        // Fails loudly when the text is absent, so a test cannot silently edit nothing.
        if (!text.contains(from)) throw new IllegalArgumentException(name + " has no " + from);
        Files.writeString(file(name), text.replace(from, to), StandardCharsets.UTF_8);
    }
}
