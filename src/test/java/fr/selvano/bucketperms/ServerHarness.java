/*
 * Base class for the plug-in tests. Before each test it packs target/classes into
 * plugins/BucketPerms.jar inside a fresh temporary folder and starts a StandInServer there, with
 * everything it prints going into one buffer. Tests send console lines through run and get back
 * only the text printed since the previous run. config and permissions reload config.yml from disk
 * on each call, so they see only what the plug-in has saved, not its memory.
 */
package fr.selvano.bucketperms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Lays the plug-in's jar into plugins/ of a temporary folder and runs the stand-in server there. */
abstract class ServerHarness {
    @TempDir
    Path folder;
    StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() throws IOException {
        Path classes = Path.of("target/classes");
        Files.createDirectories(folder.resolve("plugins"));
        try (OutputStream file = Files.newOutputStream(folder.resolve("plugins/BucketPerms.jar"));
             JarOutputStream jar = new JarOutputStream(file);
             Stream<Path> walk = Files.walk(classes)) {
            // Every regular file goes in, not only classes, so resources are packed too.
            for (Path path : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                // Jar entry names need '/', so on Windows a path such as fr\selvano\... has its
                // separators replaced.
                jar.putNextEntry(new JarEntry(classes.relativize(path).toString().replace(File.separatorChar, '/')));
                jar.write(Files.readAllBytes(path));
            }
        }
        restart();
    }

    /** Stops the running server, if any, and starts a new one on the same folder. */
    void restart() throws IOException {
        if (server != null) {
            server.stop();
        }
        // Each new server prints into the same buffer with autoflush, so the next run also returns
        // what a restart printed.
        server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Runs console lines; gives what the server printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
        // With no lines given, run just collects what start or restart printed.
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    FileConfiguration config() throws IOException {
        // A config.yml that is not there loads as empty, so reads then give null or an empty list.
        return FileConfiguration.loadConfiguration(folder.resolve("plugins/BucketPerms/config.yml").toFile());
    }

    List<String> permissions(String group) throws IOException {
        return config().getStringList("Groups." + group + ".Permission");
    }
}
