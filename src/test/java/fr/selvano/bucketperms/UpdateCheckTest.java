/*
 * Answers the plug-in's update check from a local HTTPS site, so that its version comparison can
 * be driven. Once for the class, a key pair named for api.spigotmc.org is made with keytool and
 * the site serves the latest field at /legacy/update.php. The JVM's default HTTPS socket factory
 * is swapped for one trusting that key until all tests end. The test restarts the server after
 * changing latest, to see both outcomes and the notice operators get on join.
 */
package fr.selvano.bucketperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update check's host points at 127.0.0.1 (stubs/hosts), where this test answers over HTTPS. */
class UpdateCheckTest extends ServerHarness {
    /**
     * The same password is given to keytool on its command line and to KeyStore.load and the key
     * manager, so all three must match.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HttpsServer site;
    private static SSLSocketFactory defaultFactory;
    /**
     * volatile because the site's handler thread reads it while the test thread changes it.
     */
    private static volatile String latest = "0.4a";

    @BeforeAll
    static void startSite(@TempDir Path keys) throws Exception {
        Path store = keys.resolve("site.p12");
        // The certificate's name and SAN must be the host name HTTPS checks against it, or the
        // handshake fails on hostname verification.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "site", "-dname", "CN=api.spigotmc.org", "-ext", "SAN=dns:api.spigotmc.org",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // keytool's output is discarded, so a failure shows only as a nonzero exit code here.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is used as the trust store, so clients of this context accept the
        // self-signed certificate.
        trustManagers.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        // Binds the standard HTTPS port on the loopback address, where the hosts entry sends the
        // update host.
        site = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        site.setHttpsConfigurator(new HttpsConfigurator(context));
        site.createContext("/legacy/update.php", exchange -> {
            byte[] body = (latest + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        // The old factory is kept so stopSite can put it back, leaving later test classes on the
        // usual trust settings.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @AfterAll
    static void stopSite() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        site.stop(0);
    }

    @Test
    void replyDecidesLatestOrOutdatedAndOutdatedIsToldToOperatorsOnJoin() throws Exception {
        // With latest equal to the running 0.4a, the check reports the latest version and isOld
        // stays false.
        assertTrue(run().contains("[INFO] You are running the latest version!"));
        assertFalse(Main.getInstance().isOld);

        latest = "0.5";
        // restart enables the plug-in again, so the check runs again and gets "0.5".
        restart();
        String outdated = run();
        // When outdated, a four-line warning is logged: a heading, a blank line, Current and
        // Latest. The plug-in still finishes enabling.
        assertTrue(outdated.contains("[WARNING] You do not have the latest version!\n[WARNING]  \n[WARNING] Current: 0.4a\n[WARNING] Latest: 0.5"), outdated);
        assertTrue(outdated.contains("BucketPerms v0.4a enabled!"), outdated);
        assertTrue(Main.getInstance().isOld);

        // admin1 is made operator before joining, so with isOld set only admin1 gets the notice.
        // bob gets no line at all.
        String joined = run("op admin1", "join admin1", "join bob");
        assertTrue(joined.contains("[to admin1] §8[§aBucketPerms§8]§f: §7A new version is now available!"), joined);
        assertFalse(joined.contains("[to bob]"), joined);
    }
}
