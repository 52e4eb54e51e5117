package com.welmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Requests through FilteredFinalHttp reach a loopback server; a request for an aliased host goes
 * to the alias's target with the original host in __vhost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilteredFinalHttpTest {
    private HttpServer server;
    private int port;
    private final List<String> seen = new CopyOnWriteArrayList<String>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + body.toString(StandardCharsets.UTF_8.name()));
            byte[] answer = "{\"apiCode\":10000}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        port = server.getAddress().getPort();
        VhostRewriter.hostAliases.put("alias.test", "127.0.0.1");
    }

    @After
    public void stopServer() {
        VhostRewriter.hostAliases.remove("alias.test");
        server.stop(0);
    }

    @Test
    public void aliasedGetReachesTargetAndAnswersOnMainThread() throws Exception {
        final String[] result = new String[1];
        final Thread[] callbackThread = new Thread[1];
        AjaxParams params = new AjaxParams();
        params.put("from", "PEK");
        new FilteredFinalHttp().get("http://alias.test:" + port + "/flights/1/", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                result[0] = s;
                callbackThread[0] = Thread.currentThread();
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"apiCode\":10000}", result[0]);
        assertEquals(Looper.getMainLooper().getThread(), callbackThread[0]);
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("GET /flights/1/?from=PEK&__vhost=alias.test "));
    }

    @Test
    public void aliasInOtherLetterCaseReachesTarget() {
        Object body = new FilteredFinalHttp().getSync("http://Alias.Test:" + port + "/flights/1/", null);
        assertEquals("{\"apiCode\":10000}", body);
        assertEquals("GET /flights/1/?__vhost=Alias.Test ", seen.get(0));
    }

    @Test
    public void syncPostSendsFormAndReturnsBody() {
        AjaxParams params = new AjaxParams();
        params.put("name", "张三");
        Object body = new FilteredFinalHttp().postSync("http://127.0.0.1:" + port + "/order/", params);
        assertEquals("{\"apiCode\":10000}", body);
        assertEquals("POST /order/ name=%E5%BC%A0%E4%B8%89", seen.get(0));
    }
}
