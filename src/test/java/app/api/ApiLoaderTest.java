/*
 * Tests ApiLoader against a local HTTP server that is started once for the class. ApiClient's base
 * URL points at that server before any test runs. await turns each asynchronous request into a
 * blocking call that reports its callback as "kind:text". The tests cover how languages and bibles
 * are parsed, when paging is followed, and how the server's error text passes through when no app
 * key is set.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.api.model.Bible;
import app.api.model.Language;
import app.api.server.LocalBibleApiServer;

public class ApiLoaderTest {
    private static LocalBibleApiServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalBibleApiServer.start();
        // Set once per class, so every loader in these tests talks to the same server.
        ApiClient.setBaseUrl(server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // Runs a request and returns "kind:text" of the first callback (they arrive on OkHttp threads).
    private static String await(Consumer<ResponseListener2> request) throws InterruptedException {
        // The latch lets the test thread wait for a callback on another thread. result is an array
        // so the anonymous listener can write to it.
        CountDownLatch done = new CountDownLatch(1);
        // Stays "timeout" when no callback arrives within 10 seconds, because the latch wait's
        // return value is ignored.
        String[] result = {"timeout"};
        request.accept(new ResponseListener2() {
            @Override public void onFailure(String message) { finish("failure:" + message); }
            @Override public void onResponseError(String error) { finish("error:" + error); }
            @Override public void onResponseSuccess(String response) { finish("success:" + response); }

            private void finish(String text) {
                result[0] = text;
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return result[0];
    }

    private static ApiLoader loader() {
        ApiLoader loader = new ApiLoader();
        // Requests carry an app key, and the last test checks the error when none is set.
        loader.setAppKey("test-key");
        return loader;
    }

    @Test
    public void loadsLanguagesOfACountryAndTheirBiblesByJsonNames() throws Exception {
        ApiLoader loader = loader();
        // The true argument follows further pages, so both languages for "US" load, with Spanish
        // second.
        assertTrue(await(l -> loader.loadLanguages("US", true, l)).startsWith("success"));
        List<String> ids = new ArrayList<>();
        for (Language language : loader.getLanguages())
            ids.add(language.getId());
        assertEquals(List.of("en", "es"), ids);
        Language spanish = loader.getLanguages().get(1);
        assertEquals("Español", spanish.getNativeName());
        // The native name and default Bible id check that fields are mapped by the server's JSON
        // names.
        assertEquals(201, spanish.getDefaultBibleId());

        // false stops after the first page, and the bible's language tag must match the requested
        // "ar".
        assertTrue(await(l -> loader.loadBibles("ar", false, l)).startsWith("success"));
        Bible bible = loader.getBibles().get(0);
        assertEquals("ar", bible.getLanguageTag());
        assertEquals(501, bible.getId());
    }

    @Test
    public void followsPagesOnlyWhenAskedTo() throws Exception {
        ApiLoader loader = loader();
        // A null country asks for all languages. With false only the first page loads, while the
        // call with true follows the pages to all six.
        await(l -> loader.loadLanguages(null, false, l));
        int firstPage = loader.getLanguages().size();
        await(l -> loader.loadLanguages(null, true, l));
        assertEquals(6, loader.getLanguages().size());
        assertTrue(firstPage < 6);
        assertTrue(loader.getLanguages().get(4).isRightToLeft());
    }

    @Test
    public void reportsTheServersMessageWithoutAnAppKey() throws Exception {
        ApiLoader loader = new ApiLoader();
        // The server's own error text must reach onResponseError unchanged.
        assertEquals("error:An app key is required (X-App-Key header).",
                await(l -> loader.downloadBible(101, l)));
    }
}
