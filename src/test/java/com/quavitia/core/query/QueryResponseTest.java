package com.quavitia.core.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import com.quavitia.TestHost;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.model.QuavitiaQueryService;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the query models read from an answer: gzip bodies, colon paths, the api code, and the trip
 * through a parcel; and what the query service answers, and to whom.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryResponseTest {

    private QueryResponse answer(String action, String json) throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        // The body is gzipped and the entity marked gzip, so parseResponse must decompress before
        // it reads the JSON.
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(json.getBytes("UTF-8"));
        }
        ByteArrayEntity entity = new ByteArrayEntity(gz.toByteArray());
        entity.setContentEncoding("gzip");
        HttpResponse http = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        http.setEntity(entity);
        QueryResponse response = new QueryResponse();
        response.parseResponse(null, new QueryRequest(action, "http://127.0.0.1/x", "", null), http);
        return response;
    }

    @Test
    public void pathsReachIntoObjectsAndArrays() throws Exception {
        // The key is "Apicode" here and "apicode" in the next test, yet the api code is still
        // read. The path "data:list:1:name" goes from the data object to the list array, takes
        // 0-based index 1 and then its name, which gives the second airport.
        QueryResponse r = answer("A", "{\"Apicode\":\"10000\",\"data\":{\"list\":[{\"name\":\"首都机场\"},{\"name\":\"南苑机场\"}]}}");
        assertEquals("10000", r.getApiCode());
        assertEquals("南苑机场", r.getByPath("data:list:1:name"));
        // A missing key gives an empty string, not null.
        assertEquals("", r.getByPath("data:none"));
        // A path that ends on an array returns the JSONArray itself.
        assertEquals(2, ((org.json.JSONArray) r.getByPath("data:list")).length());
    }

    @Test
    public void parcelKeepsBodyAndAction() throws Exception {
        QueryResponse r = answer("ForceUpdateActModel.HttpForceUpdate_QueryAction", "{\"apicode\":\"10000\",\"data\":{\"version\":{\"force\":\"1\"}}}");
        Parcel p = Parcel.obtain();
        r.writeToParcel(p, 0);
        // Rewinds to the start; without it createFromParcel would read past what was written.
        p.setDataPosition(0);
        QueryResponse copy = QueryResponse.CREATOR.createFromParcel(p);
        assertEquals("ForceUpdateActModel.HttpForceUpdate_QueryAction", copy.getParser().getAction());
        assertEquals("1", ((JSONObject) copy.getByPath("data:version")).getString("force"));
    }

    private KxActModel model(final List<String> answered) {
        BackendServer.ensureStarted();
        TestHost.bindService(QuavitiaQueryService.class, "com.quavitia.model.QuavitiaQueryService");
        // The list is copy-on-write because answers may be added from another thread while the
        // test polls it.
        return new KxActModel((KxApplication) RuntimeEnvironment.getApplication()) {
            @Override
            protected void onQueryResult(QueryResponse response) {
                answered.add(response.getParser().getAction());
            }
        };
    }

    private static QueryInfoImpl info(String action, KxActModel model) {
        QueryInfoImpl info = new QueryInfoImpl();
        info.setAction(action);
        // Every query targets the same URL prefix, so only the action tells the answers apart.
        info.setUrl(model.buildUrlPrefix("appconfig"));
        return info;
    }

    @Test
    public void aQuerySentAgainWhileFourRunStillAnswers() throws Exception {
        final List<String> answered = new CopyOnWriteArrayList<String>();
        KxActModel model = model(answered);
        // Four queries fill the service's slots; the first is sent again before any has ended.
        for (String action : new String[] {"A", "B", "C", "D", "A"}) {
            model.addQuery(info(action, model));
        }
        // Passes once any answer for "A" arrives; it does not count how many "A" answers come
        // back.
        TestHost.await(() -> answered.contains("A"));
    }

    @Test
    public void aScreenThatUnbindsHearsNoLaterResults() throws Exception {
        final List<String> answered = new CopyOnWriteArrayList<String>();
        KxActModel other = model(answered);
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // The status stub records only onResult actions; the trailing braces make ActQueryModel an
        // anonymous subclass.
        ActQueryModel screen = new ActQueryModel((KxApplication) RuntimeEnvironment.getApplication(), new QueryStatus.QueryStatusStub() {
            @Override
            public void onResult(String action, QueryResponse data) {
                heard.add(action);
            }

            @Override
            public void onError(String action, QueryResponse data) {
            }

            @Override
            public void onProgress(String action, String progress) {
            }

            @Override
            public void onStarted(String action) {
            }
        }) {
        };
        // The same action that model() bound, so the screen reaches the same query service.
        screen.setQueryServiceAction("com.quavitia.model.QuavitiaQueryService");
        screen.startQuery(info("Mine", other));
        TestHost.await(() -> heard.contains("Mine"));
        // Unbinds only after its own answer has arrived, so the binding was known to work.
        screen.unbindQueryService();

        other.addQuery(info("Theirs", other));
        // Waiting for the other model's answer proves the service ran "Theirs". Only then is the
        // screen's list checked, so a late delivery would already have landed there.
        TestHost.await(() -> answered.contains("Theirs"));
        assertFalse(heard.contains("Theirs"));
    }
}
