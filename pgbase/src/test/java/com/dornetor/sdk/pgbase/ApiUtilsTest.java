package com.dornetor.sdk.pgbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.ApiUtils;
import com.dornetor.sdk.pgbase.utils.ApiUtilsForeign;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTaskForeign;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private volatile String lastPath;
    private volatile String lastBody;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            lastBody = body.toString("UTF-8");
            byte[] answer = ("echo " + lastBody).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(lastPath.contains("broken") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("dornetor.api.url", base);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("dornetor.api.url");
    }

    private static List<Pair<String, String>> form() {
        return Arrays.asList(Pair.create("a", "1"), Pair.create("b", "x y"));
    }

    @Test
    public void callApiPostsTheFormToTheBaseAddressAndReturnsTheBody() throws Exception {
        String body = ApiUtils.callApi(context, "auth/demo.do", form());
        assertEquals("/auth/demo.do", lastPath);
        assertEquals("a=1&b=x+y", lastBody);
        assertEquals("echo a=1&b=x+y", body);
    }

    @Test
    public void callApiErrors() throws Exception {
        try {
            ApiUtils.callApi(context, "broken.do", form());
            fail();
        } catch (ApiException e) {
            assertEquals(ApiException.EC_RESP_UNKNOWN_STATUS, e.getErrorCode());
        }
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        System.setProperty("dornetor.api.url", "http://127.0.0.1:" + freePort + "/");
        try {
            ApiUtils.callApi(context, "auth/demo.do", form());
            fail();
        } catch (ApiException e) {
            assertEquals(ApiException.EC_NETWORK_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void foreignTaskGoesToRegionUrlPlusCountryCode() throws Exception {
        ApiUtilsForeign.setRegionURL(base);
        ApiUtilsForeign.setCountryCode("th");
        final String[] answer = new String[1];
        new BaseApiAsyncTaskForeign(context) {
            @Override
            protected List<Pair<String, String>> getParameters() {
                return form();
            }

            @Override
            protected String getApiURL() {
                return "auth/demo.do";
            }

            @Override
            protected void onResponse(String responseString) {
                answer[0] = responseString;
            }

            @Override
            protected void onSuccess() {
            }

            @Override
            protected void onFailure(ApiException ex) {
            }
        }.execute();
        for (long end = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("echo a=1&b=x+y", answer[0]);
        assertEquals("/th/auth/demo.do", lastPath);
    }
}
