/*
 * Talks to the collector over HTTPS through one shared HTTP client with 20-second connect and read
 * timeouts. Callers set the license key, data source, collector host and token first. connect
 * posts the agent info and turns a "success" reply into an AgentConfig; upload posts a
 * harvestable's JSON to a URL that carries the token; requestRedirectHost posts an empty body to
 * the fixed redirect host. Every post is built by buildPost, which adds headers and optional
 * deflate compression, and is sent by sendConnect or sendRequest, which time the call and unpack
 * the JSON reply into a CollectorResponse; a failed send yields null.
 */
package com.networkbench.agent.impl.harvest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.networkbench.agent.impl.Agent;
import com.networkbench.agent.impl.data.AppSigner;
import com.networkbench.agent.impl.data.rules.ErrorRule;
import com.networkbench.agent.impl.data.rules.UrlRule;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.util.DurationTimer;
import com.networkbench.agent.impl.harvest.type.Harvestable;
import com.networkbench.com.google.gson.Gson;
import com.networkbench.com.google.gson.GsonBuilder;
import com.networkbench.com.google.gson.JsonParseException;
import com.networkbench.com.google.gson.reflect.TypeToken;

public class CollectorClient {
    /**
     * Public and mutable, so it must hold the wanted host before requestRedirectHost is called.
     */
    public static String redirectHost = "redirect.collector.example";
    private final HttpClient httpClient;
    private final AgentLogger logger = LoggerFactory.getLogger();
    /**
     * Always false, so compression depends only on body length.
     */
    private static final Boolean compressionDisabled = false;
    private String token;
    private String collectorHost;
    private AgentInfo dataSource;
    private boolean enabled;
    private String licenseKey;
    private long connectTime;

    public CollectorClient() {
        // 20 seconds converted to 20000 milliseconds, used below for both the connection timeout
        // and the socket read timeout.
        int timeout = (int) TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);
        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

        httpClient = new DefaultHttpClient(httpParameters);
    }

    /**
     * Builds a POST with JSON headers, the app signature and the license key, deflating bodies
     * longer than 512 characters. A 513-character body goes out as compressed bytes with
     * Content-Encoding "deflate"; a 512-character one goes out as UTF-8 text with "identity".
     * Returns null when no license key is set. The data source must already be set, because its
     * user agent is read before that check.
     */
    public HttpPost buildPost(String url, String json) {
        // bodies longer than 512 characters are sent deflated
        String encoding = "identity";
        if (json.length() > 512 && !compressionDisabled.booleanValue()) {
            encoding = "deflate";
        }

        HttpPost post = new HttpPost(url);
        post.addHeader("Content-Type", "application/json");
        post.addHeader("Content-Encoding", encoding);
        post.addHeader("User-Agent", dataSource.userAgent);
        post.addHeader("X-App-Sign", AppSigner.getSignature());
        if (licenseKey == null) {
            logger.error("Cannot create POST without an Application Token.");
            return null;
        }

        post.addHeader("X-License-Key", licenseKey);
        // The connect-time header is left out while the field is 0.
        if (connectTime != 0L) {
            post.addHeader("X-NBS-Connect-Time", Long.valueOf(connectTime).toString());
        }

        if ("deflate".equals(encoding)) {
            // Deflater's default output is the zlib format that HTTP's "deflate" encoding names.
            byte[] compressed = compress(json);
            post.setEntity(new ByteArrayEntity(compressed));
        } else {
            StringEntity stringEntity;
            try {
                stringEntity = new StringEntity(json, "utf-8");
            } catch (UnsupportedEncodingException e) {
                logger.error("UTF-8 is unsupported");
                // Rethrown unchecked, so callers of buildPost see no checked exception.
                throw new IllegalArgumentException(e);
            }
            post.setEntity(stringEntity);
        }

        return post;
    }

    /**
     * Sends the connect POST and parses its reply into an AgentConfig. Returns null if the request
     * itself fails. If the body cannot be read, it returns a response holding only the status code
     * and connect time.
     */
    public CollectorResponse sendConnect(HttpPost post) {
        CollectorResponse collectorResponse = new CollectorResponse();
        HttpResponse response;
        try {
            DurationTimer durationTimer = new DurationTimer();
            durationTimer.start();
            response = httpClient.execute(post);
            collectorResponse.setConnectTime(durationTimer.getDuration());
        } catch (Exception e) {
            logger.error("Failed to send POST to collector: " + e.getMessage());
            onSendError(e);
            return null;
        }

        collectorResponse.setStatusCode(response.getStatusLine().getStatusCode());

        String responseBody = null;
        try {
            responseBody = readBody(response);
        } catch (IOException e) {
            e.printStackTrace();
            return collectorResponse;
        }
        collectorResponse.setRawContent(responseBody);
        // Parsing runs while holding this client's lock, so concurrent connect replies are
        // unpacked one at a time.
        synchronized (this) {

            try {
                // A missing key or wrong type anywhere in the success branch throws JSONException,
                // which is caught below. The response then carries no config at all rather than a
                // partial one, since setConfig runs only at the end.
                JSONObject body = new JSONObject(responseBody);
                String status = body.getString("status");
                if (status.equals("success")) {
                    JSONObject result = body.getJSONObject("result");
                    JSONObject cfgObj = result.getJSONObject("cfg");
                    AgentConfig agentConfig = new AgentConfig();

                    String producedDid = result.getString("did");
                    String tokenStr = result.getString("token");
                    // The integer "enabled" goes to setSamplingMode, not setEnabled; setEnabled
                    // takes the boolean "enableErrTrace" further down.
                    int enabled = result.getInt("enabled");
                    agentConfig.setSamplingMode(enabled);
                    this.logger.info("did:" + producedDid + ", enabled:" + enabled);
                    agentConfig.setDeviceId(producedDid);
                    agentConfig.setToken(tokenStr);

                    this.logger.info("cfgObj:" + cfgObj.toString());
                    // Every cfg key read with getInt or getBoolean is required; the first one
                    // missing stops the whole unpack.
                    long interval = cfgObj.getInt("interval");
                    agentConfig.setInterval(interval);
                    agentConfig.setIntervalOnIdle(cfgObj.getInt("intervalOnIdle"));
                    agentConfig.setBatchSize(cfgObj.getInt("actions"));
                    agentConfig.setMaxCacheSize(cfgObj.getInt("actionAge"));
                    agentConfig.setEnabled(cfgObj.getBoolean("enableErrTrace"));
                    agentConfig.setMaxActions(cfgObj.getInt("errs"));
                    agentConfig.setMaxDataSize(cfgObj.getInt("errRspSize"));
                    agentConfig.setMaxRetries(cfgObj.getInt("stackDepth"));

                    int urlFilterMode = cfgObj.getInt("urlFilterMode");
                    agentConfig.setUrlFilterMode(urlFilterMode);
                    ArrayList<UrlRule> urlRules = null;
                    // Rules are read only when the filter mode is nonzero. With mode 0 or an empty
                    // array, setUrlRules receives null rather than an empty list.
                    if (urlFilterMode != 0) {
                        JSONArray urlRulesArr = cfgObj.getJSONArray("urlRules");
                        for (int i = 0; i < urlRulesArr.length(); i++) {
                            JSONObject object = urlRulesArr.getJSONObject(i);
                            int matchMode = object.getInt("matchMode");
                            String rule = object.getString("rule");
                            UrlRule urlRule = new UrlRule();
                            urlRule.matchMode = matchMode;
                            urlRule.rule = rule;
                            if (urlRules == null) {
                                urlRules = new ArrayList<UrlRule>();
                            }

                            urlRules.add(urlRule);
                        }
                    }

                    agentConfig.setUrlRules(urlRules);
                    // Unlike urlRules, this key is optional. If it is absent or JSON null, the
                    // error-rule list is left unset, and an empty array passes null to
                    // setUrlFilters.
                    if (cfgObj.has("ignoredErrRules")&&!cfgObj.isNull("ignoredErrRules")) {
                        JSONArray errorRulesArr = cfgObj.getJSONArray("ignoredErrRules");
                        if (errorRulesArr != null) {
                            ArrayList<ErrorRule> errorRules = null;
                            for (int i = 0; i < errorRulesArr.length(); i++) {
                                JSONObject object = (JSONObject) errorRulesArr.get(i);
                                int matchMode = object.getInt("matchMode");
                                String rule = object.getString("rule");
                                String errs = object.getString("errs");
                                ErrorRule errorRule = new ErrorRule();
                                errorRule.matchMode = matchMode;
                                errorRule.rule = rule;
                                errorRule.errors = errs;
                                if (errorRules == null) {
                                    errorRules = new ArrayList<ErrorRule>();
                                }

                                errorRules.add(errorRule);
                            }
                            agentConfig.setUrlFilters(errorRules);
                        }
                    }

                    collectorResponse.setConfig(agentConfig);

                } else if (status.equals("error")) {
                    // The error reply is parsed a second time, with Gson, into a generic map.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Type retType = new TypeToken<Map<String,Object>>(){}.getType();
                    Gson gson = gsonBuilder.create();
                    Map<String, Object> resultMap = gson.fromJson(responseBody, retType);
                    collectorResponse.setStatus("error");
                    // errorCode and message are filled in only when "result" is a JSON object.
                    // Otherwise the response has status "error" with errorCode 0, which
                    // CollectorResponse does not count as an error.
                    if (resultMap.get("result") instanceof Map) {
                        Map<String, Object> errorMapResult = (Map<String, Object>) resultMap.get("result");
                        // Gson maps JSON numbers in an Object-typed map to Double, hence the cast
                        // before intValue: an errorCode of 461 arrives as 461.0 and is stored as
                        // 461.
                        collectorResponse.setErrorCode(((Double) errorMapResult.get("errorCode")).intValue());
                        String errorMsg = errorMapResult.get("errorMessage").toString();
                        collectorResponse.setMessage(errorMsg);

                    }

                    logger.info(collectorResponse.toString());
                }
            } catch (JSONException e) {
                logger.error("Error while unpacking JSON response during connect" + e.toString());
            }

        }
        return collectorResponse;
    }

    /**
     * Sends a data or redirect POST and unpacks a reply of the form {status, result}. Returns null
     * if the request fails. An unreadable or unparsable body is logged, and the response is
     * returned with whatever had been set before the failure.
     */
    public CollectorResponse sendRequest(HttpPost post) {
        CollectorResponse collectorResponse = new CollectorResponse();
        HttpResponse response;
        try {
            DurationTimer durationTimer = new DurationTimer();
            durationTimer.start();
            response = httpClient.execute(post);
            collectorResponse.setConnectTime(durationTimer.getDuration());
        } catch (Exception e) {
            logger.error("Failed to send POST to collector: " + e.getMessage());
            onSendError(e);
            return null;
        }

        collectorResponse.setStatusCode(response.getStatusLine().getStatusCode());

        try {
            String responseBody = readBody(response);
            collectorResponse.setRawContent(responseBody);

            GsonBuilder gsonBuilder = new GsonBuilder();
            Type retType = new TypeToken<Map<String,Object>>(){}.getType();
            Gson gson = gsonBuilder.create();
            Map<String, Object> resultMap = gson.fromJson(responseBody, retType);
            // Gson returns null for an empty body, so an empty reply yields a response with only
            // status code, connect time and raw content.
            if (resultMap == null) {
                return collectorResponse;
            }

            if ("success".equals(resultMap.get("status"))) {
                collectorResponse.setStatus("success");
                logger.info("result content:" + resultMap.get("result"));
                // The message is the result value's string form; for an object result that is the
                // Map's toString, not JSON.
                collectorResponse.setMessage(resultMap.containsKey("result") ? resultMap.get("result").toString() : "");

            } else if ("error".equals(resultMap.get("status"))) {
                collectorResponse.setStatus("error");
                if (resultMap.get("result") instanceof Map) {
                    Map<String, Object> errorMapResult = (Map<String, Object>) resultMap.get("result");
                    collectorResponse.setErrorCode(((Double) errorMapResult.get("errorCode")).intValue());
                    String errorMsg = errorMapResult.get("errorMessage").toString();
                    collectorResponse.setMessage(errorMsg);

                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Failed to retrieve collector response: " + e.getMessage());
        } catch (JsonParseException e) {
            logger.error("Failed to parse collector response: " + e.getMessage());
        }
        return collectorResponse;
    }

    /**
     * Asks the fixed redirect host which collector to use, sending an empty body, which is never
     * long enough to be compressed.
     */
    public CollectorResponse requestRedirectHost() {
        HttpPost post = buildRedirectPost();

        DurationTimer durationTimer = new DurationTimer();
        durationTimer.start();

        return sendRequest(post);
    }

    /**
     * Posts the data source's JSON to the init URL. Throws IllegalArgumentException when no data
     * source is set. Returns null when buildInitPost gives null, which happens when no license key
     * is set.
     */
    public CollectorResponse connect() {
        if (dataSource == null) {
            throw new IllegalArgumentException();
        }

        String agentData = dataSource.toJson();

        HttpPost post = buildInitPost(agentData);
        if (post == null) {
            logger.error("Failed to create connect POST");
            return null;
        }

        DurationTimer durationTimer = new DurationTimer();
        durationTimer.start();

        return sendConnect(post);
    }

    /**
     * Throws IllegalArgumentException for a null harvestable. The upload URL embeds the current
     * token, so the token must be set before this call.
     */
    public CollectorResponse upload(Harvestable harvestable) {
        if (harvestable == null) {
            throw new IllegalArgumentException();
        }
        harvestable.toJson();
        HttpPost post = buildUploadPost(harvestable.toJson());
        if (post == null) {
            logger.error("Failed to create data POST");
            return null;
        }

        return sendRequest(post);
    }

    public HttpPost buildRedirectPost() {
        String url = buildRedirectUrl();
        String body = "";

        return buildPost(url, body);
    }

    public HttpPost buildInitPost(String requestBody){
        String url = buildInitUrl();

        return buildPost(url, requestBody);
    }

    public HttpPost buildUploadPost(String requestBody) {
        String url = buildUploadUrl();

        return buildPost(url, requestBody);
    }

    /**
     * Deflates the whole string in 8192-byte chunks until the deflater reports finished, then
     * frees its native resources with end. The input bytes use the platform default charset.
     */
    private byte[] compress(String json) {
        Deflater compressor = new Deflater();
        compressor.setInput(json.getBytes());
        compressor.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buffer = new byte[8192];
        while (!compressor.finished()) {
            int bytes = compressor.deflate(buffer);
            if (bytes <= 0) {
                logger.error("HTTP request contains an incomplete payload");
            }
            bos.write(buffer, 0, bytes);
        }
        compressor.end();

        return bos.toByteArray();
    }

    /**
     * Reads the whole response entity as text, 8192 characters at a time, until read returns -1,
     * using the platform default charset. The content stream is closed even when reading throws.
     */
    public static String readBody(HttpResponse response) throws IOException {
        char[] buffer = new char[8192];
        StringBuilder out = new StringBuilder();
        InputStream in = response.getEntity().getContent();
        try {
            BufferedReader buf = new BufferedReader(new InputStreamReader(in));
            int read;
            while ((read = buf.read(buffer)) >= 0) {
                out.append(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toString();
    }

    /**
     * Empty hook called after a failed send, just before the sender returns null.
     */
    private void onSendError(Exception exception) {
    }

    /**
     * Host and path are joined with no separator, so every path passed here starts with '/'.
     */
    private String buildUrl(String host, String path) {
        return "https://" + host + path;
    }

    private String buildRedirectUrl() {
        return buildUrl(redirectHost, "/getMobileRedirectHost");
    }

    private String buildInitUrl() {
        return buildUrl(collectorHost, "/initMobileApp?version=" + Agent.getVersion());

    }

    private String buildUploadUrl() {
        return buildUrl(collectorHost, "/uploadMobileData?version=" + Agent.getVersion() + "&token=" + token);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCollectorHost(String collectorHost) {
        this.collectorHost = collectorHost;
    }
    public void setDataSource(AgentInfo dataSource) {
        this.dataSource = dataSource;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
}
