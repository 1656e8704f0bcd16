/*
 * Runs a LocalServer over a temporary folder before each test and routes the JVM's HTTP and HTTPS
 * traffic to it, then closes it after the test. The tests check that signing in returns a server
 * token, also when the application starts, and that HttpRequest returns the server's ret object or
 * throws NetException with the server's error.
 */
package com.selvafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvafen.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * 32 lowercase hex characters.
     */
    private static final String TOKEN = "[0-9a-f]{32}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void server() throws Exception {
        server = new LocalServer(folder.getRoot()).useAsProxy();
    }

    @After
    public void noServer() throws Exception {
        server.close();
    }

    @Test
    public void startSignsInAndKeepsTheServersToken() throws Exception {
        String token = Account.login();
        assertTrue(token, token.matches(TOKEN));
        // A sentinel value that cannot match TOKEN, so the loop below can tell when onCreate has
        // replaced the token.
        Account.token = "token";
        RuntimeEnvironment.getApplication().onCreate();
        // Sign-in runs off the test thread, so the test polls for at most 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && Account.token.equals("token"); i++) {
            Thread.sleep(100);
        }
        assertTrue(Account.token, Account.token.matches(TOKEN));
        // Each sign-in is expected to get a new token from the server.
        assertNotEquals(token, Account.token);
    }

    @Test
    public void httpRequestGivesTheRetOrTheServersError() throws Exception {
        String url = HttpRequest.SERVICEHOST + "/service/account/app/boxLogin";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", "t");
        params.put("nonc", "n");
        // The signature is computed from the same token and nonc that are sent, which is the check
        // the server makes.
        params.put("signature", Utils.getSignature("t", "n"));
        assertTrue(HttpRequest.httpRequest(url, params).getString("token").matches(TOKEN));
        // values are sent encoded, so one with a space, an ampersand and Chinese arrives whole
        params.put("token", "盒子 1&2");
        params.put("signature", Utils.getSignature("盒子 1&2", "n"));
        assertTrue(HttpRequest.httpRequest(url, params).getString("token").matches(TOKEN));
        // The signature is made for nonc m while n is still sent, so the server rejects it with
        // errorCode 401, which HttpRequest turns into a NetException carrying the server's
        // message.
        params.put("signature", Utils.getSignature("t", "m"));
        try {
            HttpRequest.httpRequest(url, params);
            fail();
        } catch (NetException e) {
            assertEquals(401, e.getErrorCode());
            assertEquals("签名错误", e.getMessage());
        }
    }
}
