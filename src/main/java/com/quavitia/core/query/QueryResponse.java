/*
 * Holds the result of one HTTP query: the request descriptor, the decoded body text and, when the
 * body is JSON, a parsed root object or array. parseResponse reads the entity into body,
 * gunzipping it when the entity declares gzip, and then calls parseJson; getByPath and getApiCode
 * walk the root that parseJson filled. Reading from a Parcel follows the same order, body first
 * and then parseJson. The parcel form carries only the descriptor as JSON text and the body, so
 * status is not carried across.
 */
package com.quavitia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求的返回结果
 */
public class QueryResponse implements Parcelable {
    /**
     * 状态
     */
    private int status = -1;
    private int flag = 1;

    /**
     * 请求描述信息
     */
    private QueryDescriptor parser = null;
    /**
     * Raw response text. It stays "" when there is no entity or reading fails, and it is the only
     * input parseJson works from.
     */
    public String           body   = "";


    /**
     * Parsed roots set by parseJson. getByPath prefers jsonObject over jsonArray when both are
     * non-null.
     */
    private JSONObject      jsonObject = null;
    private JSONArray       jsonArray  = null;

    public QueryResponse() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public QueryDescriptor getParser() {
        return parser;
    }

    public void setParser(QueryDescriptor parser) {
        this.parser = parser;
    }

    public String getBody() {
        return body;
    }

    /**
     * 根据以冒号分割的path获取数据值
     * @param myPath 
     * @return Object
     */
    public Object getByPath(String myPath) {

        Object result = null;

        // A null or blank path returns the whole parsed root, or null when the body was not JSON.
        if (myPath == null || myPath.trim().length() <= 0) {
            if (jsonObject != null) {
                result = jsonObject;
            } else if (jsonArray != null) {
                result = jsonArray;
            }
            return result;
        }

        // Each segment descends one level, and every level is re-parsed from its string form, so
        // leaves come back as String. For example, body {"a":{"b":[10,20]}} with path "a:b:1"
        // yields "20", not a number.
        String path[] = myPath.split(":");
        JSONObject json = jsonObject;
        JSONArray array = jsonArray;

        for (String key : path) {
            String value = "";

            // optString gives "" for a missing key, and "" fails both parses below, so a missing
            // key makes the result "" rather than null.
            if (json != null) {
                // 获取节点的值
                value = json.optString(key);
            } else if (array != null) {
                try {
                    // Inside an array, a segment must be a decimal index. A non-numeric segment
                    // leaves value as "" after printing a trace, and no exception leaves this
                    // method.
                    value = array.optString(Integer.parseInt(key));
                } catch (NumberFormatException e) {
                    try {
                        throw new QueryException("无效的参数");
                    } catch (QueryException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                // Neither an object nor an array is current, for example when the body is not
                // JSON. value stays "" and the loop goes on.
                try {
                    throw new QueryException("无效的JSON格式串");
                } catch (QueryException e1) {
                    e1.printStackTrace();
                }
            }

            // The value is tried as an object first, then as an array, and is otherwise kept as a
            // plain string. json is cleared on the array path so that the next segment indexes
            // into the array.
            try {
                json = new JSONObject(value);
                result = json;
            } catch (JSONException e) {
                json = null;
                try {
                    array = new JSONArray(value);
                    result = array;
                } catch (JSONException e2) {
                    result = value;
                }
            }
        }

        return result;
    }
    
    

    public String getApiCode() {
        // Four spellings are tried in order, and the first non-empty one is kept. A missing key
        // yields "" from getByPath, which moves the search on to the next spelling; a non-JSON
        // body ends with "".
        String apicode = (String) getByPath("apicode");
        if (null == apicode || apicode.length() <= 0) {
            apicode = (String) getByPath("Apicode");
        }
        if (null == apicode || apicode.length() <= 0) {
        	apicode = (String) getByPath("apiCode");
        }
        if (null == apicode || apicode.length() <= 0) {
        	apicode = (String) getByPath("ApiCode");
        }
        return apicode;
    }

    /**
     * Used by CREATOR. It rebuilds the descriptor and body from the parcel and then reparses the
     * JSON.
     */
    public QueryResponse(Parcel parcel) {
        this();
        readFromParcel(parcel);
    }

    public void parseResponse(KxQueryService kserv, QueryDescriptor req, HttpResponse response) {
        // The descriptor is kept even when the entity is missing or reading fails. In those cases
        // body keeps its previous value and the JSON roots are not refreshed.
        parser = req;

        try {
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                body = readEntity(entity);

                parseJson();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for a null entity and also for any declared content encoding other than gzip.
     * Only an entity with no encoding header is read as UTF-8 text.
     */
    public static String readEntity(HttpEntity entity) throws IOException {
        String result = "";

        if (entity != null) {
            if (entity.getContentEncoding() != null) {
                String contentEncoding = entity.getContentEncoding().getValue();
                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    result = readGzip(entity.getContent());
                }
            } else {
                result = EntityUtils.toString(entity, HTTP.UTF_8);
            }
        }

        return result;
    }

    /**
     * Decodes gzip as UTF-8 line by line and appends "\n" after every line. A non-empty result
     * therefore ends with a newline, and CRLF line endings come back as LF.
     */
    public static String readGzip(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();

        GZIPInputStream gzinput = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            gzinput = new GZIPInputStream(is);
            isr = new InputStreamReader(gzinput, "UTF-8");
            reader = new BufferedReader(isr);

            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            try {
                if (gzinput != null) {
                    gzinput.close();
                }

                if (isr != null) {
                    isr.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order that writeToParcel writes: descriptor JSON first, then body. The
     * descriptor is always rebuilt as a QueryRequest from its JSON text.
     */
    public void readFromParcel(Parcel parcel) {
        parser = new QueryRequest(parcel.readString());
        body = parcel.readString();

        parseJson();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null descriptor is written as "{}", so the reading side always has JSON text to build
        // a QueryRequest from.
        dest.writeString(parser == null ? "{}" : parser.toJson());
        dest.writeString(body);
    }

    /**
     * Android needs this public static creator to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<QueryResponse> CREATOR = new Parcelable.Creator<QueryResponse>() {
                                                                      @Override
                                                                      public QueryResponse createFromParcel(Parcel source) {
                                                                          return new QueryResponse(
                                                                                  source);
                                                                      }

                                                                      @Override
                                                                      public QueryResponse[] newArray(
                                                                              int size) {
                                                                          return new QueryResponse[size];
                                                                      }
                                                                  };

    /**
     * Leaves the roots untouched when body is null. Otherwise it tries an object first and falls
     * back to an array only when that parse fails, setting to null each root it could not parse.
     */
    public void parseJson() {
        // 解析返回的值
        if (body != null) {
            try {
                jsonObject = new JSONObject(body);
            } catch (JSONException e) {

                jsonObject = null;
                try {
                    jsonArray = new JSONArray(body);
                } catch (JSONException e2) {
                    jsonArray = null;
                }

            }

        }
    }

}
