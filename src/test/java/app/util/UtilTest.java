/*
 * Plain JUnit tests for the app's utility classes: date text and number conversion, clamping
 * string helpers, distinct random values, appending lines to a file, and an HTTP client posting to
 * a local HttpServer. The HTTP test starts its server on a free port and stops it in finally. The
 * time-zone check restores the default zone so later tests see the usual one.
 */
package app.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dateTimeRoundTripsTextAndNumber() {
        DateTime fromText = new DateTime("2021-05-04 14:53:07");
        assertEquals("2021-05-04 14:53:07", fromText.toString());
        assertEquals(20210504145307L, fromText.toNumber());
        assertEquals("2021-05-04 14:53:07", new DateTime(20210504145307L).toString());
        // An eight-digit number is read as a date alone, so the time part comes out as midnight.
        assertEquals("2021-05-04 00:00:00", new DateTime(20210504L).toString());
        // Zero stands for no date and prints as empty text.
        assertEquals("", new DateTime(0).toString());

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            // With the default zone at GMT+02:00, local seconds run 2 × 3600 = 7200 ahead of the
            // now value; the delta of 1 allows for a second ticking over between the two calls.
            assertEquals(7200, DateTime.getLocalSeconds() - DateTime.getNowSeconds(), 1);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stringUtilClamps() {
        // An end past the length is clamped to it, and a start past the end or below zero yields
        // empty text; Integer.MAX_VALUE as end checks that the clamp does not overflow.
        assertEquals("cde", StringUtil.substring("abcde", 2, 10));
        assertEquals("", StringUtil.substring("abcde", 7, 2));
        assertEquals("", StringUtil.substring("abcde", -1, 2));
        assertEquals("b", StringUtil.splitAt("a-b", "-", 1));
        assertEquals("", StringUtil.splitAt("a-b", "-", 2));
        assertEquals("cde", StringUtil.substring("abcde", 2, Integer.MAX_VALUE));
    }

    @Test
    public void randomUtilDiffersWithinAMillisecond() {
        Set<Integer> values = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            values.add(RandomUtil.nextPositiveInt());
        }
        assertEquals(5, values.size());
    }

    @Test
    public void fileUtilAppends() throws Exception {
        File file = new File(folder.getRoot(), "log.txt");
        assertTrue(FileUtil.appendLine("one", file.getPath()));
        assertTrue(FileUtil.appendLine("two", file.getPath()));
        assertEquals(java.util.Arrays.asList("one", "two"), Files.readAllLines(file.toPath()));
        // A directory as the path makes the append return false rather than throw.
        assertFalse(FileUtil.appendLine("x", folder.getRoot().getPath()));
    }

    /**
     * Turns the callback into a blocking call: the future completes with the code's name, the
     * param as text (null becomes "null") and the body, and get() fails the test after ten
     * seconds.
     */
    private static String[] post(HttpClient client, String url) throws Exception {
        CompletableFuture<String[]> reply = new CompletableFuture<>();
        client.post(url, null, "a=1", (code, param, response) -> reply.complete(new String[]{code.name(), "" + param, response}));
        return reply.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void httpClientPosts() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets the /slow handler block on the latch while other requests are
        // still served.
        server.setExecutor(Executors.newCachedThreadPool());
        CountDownLatch failed = new CountDownLatch(1);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                try {
                    failed.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            if (path.equals("/coded")) {
                exchange.getResponseHeaders().add("x-test-statusCode", "30000");
            }
            // /missing answers 404, every other path 200; each echoes the posted body back.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            HttpClient client = new HttpClient();
            // With no result-code header set, the param is the HTTP status.
            assertArrayEquals(new String[]{"HttpNotifyCode_Success", "200", "a=1"}, post(client, base + "/echo"));

            client.setResultCodeHeader("x-test-statusCode");
            // Once the header name is set, the param is that header's value instead.
            assertArrayEquals(new String[]{"HttpNotifyCode_Success", "30000", "a=1"}, post(client, base + "/coded"));
            assertArrayEquals(new String[]{"HttpNotifyCode_NetworkFail", "404", null}, post(client, base + "/missing"));

            // a request that fails while another runs on the same client leaves the other's answer
            CompletableFuture<String> slow = new CompletableFuture<>();
            client.post(base + "/slow", null, "b=2", (code, param, response) -> slow.complete(code.name() + " " + response));
            post(client, base + "/missing");
            // Released only after the failing request has finished, so /slow is sure to be in
            // flight the whole time.
            failed.countDown();
            assertEquals("HttpNotifyCode_Success b=2", slow.get(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
