/*
 * Exercises the json helpers over real HTTP. Login and session checks run against a throwaway
 * local HttpServer; id parsing runs against the shared test server.
 */
package com.norrarel.segen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norrarel.segen.json.JsonCodici;
import com.norrarel.segen.json.json;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonTest extends AppTestSupport {

    @Test
    public void loginVerifyAndLogoutAgainstTheirServer() throws Exception {
        // A login service the app never calls: RESULT_OK to verify, JSON for the right user's form, else RESULT_KO.
        HttpServer login = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler answers {"data":1} only when the form body equals the expected URL-encoded
        // string. That also checks that login encodes @ as %40 and the space as +.
        login.createContext("/", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = (ex.getRequestURI().getPath().equals("/verifica") ? "RESULT_OK" : form.equals("email=mario%40example.com&password=p%40ss+word")
                    ? "{\"data\":1}" : "RESULT_KO").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        login.start();
        String base = "http://localhost:" + login.getAddress().getPort();
        try {
            assertTrue(json.login(base + "/login?", "mario@example.com", "p@ss word"));
            assertFalse(json.login(base + "/login?", "mario@example.com", "sbagliata"));
            assertTrue(json.verificaLogin(base + "/verifica"));
            json.logout();
            // /login? with an empty form answers RESULT_KO, which verificaLogin must read as
            // false.
            assertFalse(json.verificaLogin(base + "/login?"));
        } finally {
            login.stop(0);
        }
        // With the server stopped the request fails, and verificaLogin must report false instead
        // of throwing.
        assertFalse(json.verificaLogin(base + "/verifica"));
    }

    @Test
    public void serverIdsAreReadAsStringsAndBadJsonGivesNull() throws Exception {
        serveNotifications(notification(4, 0, 1, "A", "a", "") + "," + notification(9, 0, 2, "B", "b", ""));
        startServer();
        String url = context.getString(R.string.url_elimina_notifiche);
        // The served ids are JSON strings, "4" and "9". jsonCodiciStrFromServer keeps them as
        // strings, while jsonCodiciFromServer turns them into ints.
        assertEquals(List.of("4", "9"), JsonCodici.jsonCodiciStrFromServer(json.getJSONfromURL(url)));
        assertEquals(List.of(4, 9), JsonCodici.jsonCodiciFromServer(json.getJSONfromString(json.getJSONToURLVV1(url))));

        serveNotifications("");
        // An empty data array gives null rather than an empty list, and so does a body that is not
        // JSON.
        assertNull(JsonCodici.jsonCodiciStrFromServer(json.getJSONfromURL(url)));
        assertNull(json.getJSONfromString("RESULT_KO"));
    }
}
