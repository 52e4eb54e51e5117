/*
 * Keeps a TCP connection open to a push server and relays pushed messages to other components as
 * broadcasts. onCreate loads or creates an install UUID and starts a RouteService lookup.
 * onServerAddressReceived then opens a SocketClient, whose events come back through update. A
 * connect sends the register frame and starts the heartbeat. A drop schedules a randomized
 * reconnect, or a new address lookup after three attempts. Received frames are acknowledged and
 * broadcast. Every field is static, so all instances in the process share it, and the binder,
 * socket thread and timer threads all reach it. The binder edits a JSON registration list in
 * SharedPreferences, and that list is sent inside the register frame.
 */
package com.quavitia.core.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.Logs;
import com.quavitia.framework.app.AppContext;
import com.quavitia.plane2.module.thirdparty.XiaomiPushModule;

public abstract class KxPushService extends Service implements Observer {

    /**
     * Both are set in onCreate; every method that reads or writes the registration list needs
     * onCreate to have run first.
     */
    protected static SharedPreferences.Editor prefsEditor;
    protected static SharedPreferences preferences;

    protected static String serverIp = "";
    protected static int serverPort = 0;

    /**
     * This is the current connection. connectSocket replaces it and update nulls it on a drop, so
     * sendBytes sees null between a drop and the next connect.
     */
    protected static SocketClient socketClient;
    protected static RouteService serverAddressTask;
    protected static Timer reconnectTimer;
    /**
     * True between onCreate and onDestroy; the reconnect task checks it so a timer that fires
     * after destroy does not reopen a socket.
     */
    protected static boolean running = false;

    protected static Random random = new Random();
    /**
     * Counts reconnect timer firings since the last successful connect; once it reaches 3, the
     * next drop triggers a fresh address lookup instead.
     */
    protected static int reconnectAttempts = 0;
    /**
     * Counts heartbeats sent since the last received data; any incoming read and stopHeartbeat
     * reset it to 0.
     */
    protected static int heartbeatMisses = 0;

    /**
     * Persisted per preferences file and used as the key of the register frame's JSON object.
     */
    protected static String serviceUuid = "";
    protected static Timer heartbeatTimer;



    // -----------------------
    // --- Service Methods ---
    // -----------------------

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // The file name joins the concrete class name and the push type byte; push type 2, for
        // example, gives getClass().getName() + "_2". Subclasses with different types therefore
        // keep separate UUIDs and registration lists.
        preferences = getSharedPreferences(getClass().getName() + "_" + getPushType(), Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        serviceUuid = preferences.getString("PUSH_SERVICE_UUID","");
        // isBlank also treats an all-space string and "null" as missing, so the id is generated
        // once and reused afterwards. commit writes it synchronously before use.
        if (isBlank(serviceUuid)){
            serviceUuid = UUID.randomUUID().toString();
            prefsEditor.putString("PUSH_SERVICE_UUID", serviceUuid);
            prefsEditor.commit();
        }
        Logs.log("KxPushService --- SUUID = " + serviceUuid + " --------------------------------------------");
        // The socket is not opened here; the connection waits until an address arrives in
        // onServerAddressReceived.
        fetchServerAddress();
        sendBroadcast(new Intent("com.quavitia.core.push.ServiceStart"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so that a reconnect timer firing during or after teardown does not call
        // connectSocket.
        running = false;
        reconnectAttempts = 0;
        stopHeartbeat();
        // Closing ends the client's loop, which still reports a disconnect. update may then
        // schedule a reconnect timer, but its task sees running false and only cancels itself.
        if (socketClient != null) {
            socketClient.close();
        }
        socketClient = null;
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        reconnectTimer = null;
        cancelServerAddressTask();
        Logs.log("KxPushService --- Destroy");
        sendBroadcast(new Intent("com.quavitia.core.push.ServiceStop"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IKxPushService.Stub() {

            @Override
            public boolean isRunning() {
                return true;
            }

            @Override
            public boolean register(String tag, String appUuid, String appVersion, String appChannel, String connStatusClass, String connStatusThread) {
                start();
                return updateRegistration(true, tag, appUuid, appVersion, appChannel, connStatusClass, connStatusThread, false);
            }

            @Override
            public boolean unregister(String tag) {
                return true;
            }

            @Override
            public boolean bind(String tag, String appUuid, String appVersion, String appChannel, String connStatusClass, String connStatusThread) {
                // With isBind false the match is on tag alone, and write true stores the entry,
                // replacing the match or appending. The register frame sent next carries the
                // updated list, and the returned value comes from sendBytes.
                updateRegistration(false, tag, appUuid, appVersion, appChannel, connStatusClass, connStatusThread, true);
                byte[] registerMessage = buildRegisterMessage();
                return sendBytes(registerMessage);
            }

            @Override
            public void stop() {
                // Empties the stored registration list without touching the connection or timers;
                // the next register frame carries an empty array.
                prefsEditor.putString("RegArray", new JSONArray().toString());
                prefsEditor.commit();
            }

            @Override
            public void start() {
                // Runs the RegisetToKCM task only when the alias held by the third-party module is
                // non-empty.
                if(!TextUtils.isEmpty(XiaomiPushModule.pushAlias))
                     (new RegisetToKCM(KxPushService.this ,KxPushService.this,XiaomiPushModule.pushAlias)).execute();
            }
        };
    }


    /**
     * The value is part of the SharedPreferences file name, so it separates one subclass's UUID
     * and registrations from another's.
     */
    protected abstract byte getPushType();

    /** Whether the route and register tasks log what they send and get. */
    public boolean debug() {
        return AppContext.debugMode;
    }



    // --------------------------
    // --- Connection Methods ---
    // --------------------------

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void fetchServerAddress() {
        // Cancelling first means a previous route task is cleaned before the field points at the
        // new one.
        cancelServerAddressTask();
        serverAddressTask = new RouteService(this);
        serverAddressTask.execute();
    }

    /**
     * Stores the address before connectSocket reads serverIp and serverPort, then drops the
     * finished route task and opens a fresh socket.
     */
    public void onServerAddressReceived(String ip, int port) {
        serverIp = ip;
        serverPort = port;
        Logs.log("KxPushService --- RequestFinish ip = " + ip + ", port = " + port);
        cancelServerAddressTask();
        connectSocket();
    }

    protected void cancelServerAddressTask() {
        if (serverAddressTask != null) {
            serverAddressTask.clean();
        }
        serverAddressTask = null;
    }

    protected void connectSocket() {
        // The previous client is closed before a new one is built. This service is added as
        // observer before connect, because the connected event is raised on the client's own
        // thread as soon as the connect finishes.
        if (socketClient != null) {
            socketClient.close();
        }
        socketClient = null;
        socketClient = new SocketClient(serverIp, serverPort);
        socketClient.addObserver(this);
        socketClient.connect();
        Logs.log("KxPushService --- Client Start Connect ====================");
    }

    @Override
    public void update(Observable observable, Object data) {
        // notifyObservers runs synchronously on the client's thread, so getState is the code just
        // set and data belongs to that event.
        SocketClient client = (SocketClient) observable;
        if (client != null) {
            switch (client.getState()) {
                // Resets the reconnect count, sends the stored registrations and restarts the
                // heartbeat.
                case 1: // connected
                    Logs.log("KxPushService --- Client Connected ====================");
                    reconnectAttempts = 0;
                    byte[] registerMessage = buildRegisterMessage();
                    sendBytes(registerMessage);
                    startHeartbeat();
                    break;
                case 2: // disconnected
                    Logs.log("KxPushService --- Client Disconnect ====================");
                    if (socketClient != null) {
                        socketClient.close();
                    }
                    socketClient = null;
                    stopHeartbeat();
                    // After three reconnect timer firings without a successful connect, the
                    // service returns to address lookup with the count reset.
                    if (reconnectAttempts >= 3) {
                        reconnectAttempts = 0;
                        fetchServerAddress();
                    } else {
                        // Only one reconnect timer is pending at a time; further drops while it
                        // waits add nothing.
                        if (reconnectTimer == null) {
                            // Gives a delay of 30 to 89 seconds, because nextInt(60) returns 0 to
                            // 59; a draw of 17, for example, waits 47 seconds.
                            int delaySeconds = random.nextInt(60) + 30;
                            final Timer timer = new Timer();
                            reconnectTimer = timer;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The attempt is counted even when running is false. The timer
                                    // cancels itself and clears the shared field only if no newer
                                    // timer has replaced it.
                                    reconnectAttempts++;
                                    if (running) {
                                        connectSocket();
                                    }
                                    timer.cancel();
                                    if (reconnectTimer == timer) {
                                        reconnectTimer = null;
                                    }
                                }
                            }, delaySeconds * 1000);
                        }
                    }
                    break;
                case 3: // message sent
                    ByteBuffer sendBuffer = (ByteBuffer) data;
                    if (sendBuffer != null) {
                        Logs.log("KxPushService --- Client Send Msg : " + bytesToHex(sendBuffer.array()));
                    }
                    break;
                case 4: // message received
                    ByteBuffer bb = (ByteBuffer) data;
                    if (bb != null) {
                        // Any received data counts as proof the link is alive, even a frame that
                        // is ignored later.
                        heartbeatMisses = 0;
                        byte[] receiverMsg = bb.array();
                        Logs.log("KxPushService --- Client Receiver Msg length : " + receiverMsg.length);
                        Logs.log("KxPushService --- Client Receiver Msg : " + bytesToHex(receiverMsg));
                        /*服务器协议格式：
                         * | 1byte | 1byte | 2byte | bytes |
                         * | 协议号 | 操作码 | 内容长度 | 内容 |
                         */
                        ((Buffer) bb).position(0);
                        if (bb.remaining() < 2) {
                            break;
                        }
                        // Only the first frame in each read is parsed; bytes that follow it in the
                        // same buffer are not examined.
                        byte versionByte = bb.get();//协议信息
                        Logs.log("KxPushService --- Client Receiver Msg V : " + byteToHex(versionByte));
                        byte opByte = bb.get();//操作码
                        Logs.log("KxPushService --- Client Receiver Msg OP : " + byteToHex(opByte));
                        /*
                         * 03:下发消息
                         * 04:检测链路
                         */
                        if ("03".equals(byteToHex(opByte))) {
                            //获取内容长度
                            if (bb.remaining() < 2) {
                                break;
                            }
                            // The length field is two big-endian bytes read as 0 to 65535, so 0x01
                            // 0x2C gives 300. A length longer than the rest of this read drops the
                            // frame.
                            int contentLength = bytesToShort(new byte[]{bb.get(), bb.get()}) & 0xffff;
                            Logs.log("KxPushService --- Client Receiver Msg Content Length : " + contentLength);
                            Logs.log("KxPushService --- Client Receiver bb pos : " + bb.position());
                            if (contentLength < 0 || contentLength > bb.remaining()) {
                                break;
                            }
                            byte[] msg = new byte[contentLength];
                            bb.get(msg);
                            // The content is decoded with the platform default charset and trimmed
                            // before JSON parsing.
                            String msgString = new String(msg).trim();
                            Log.i("KxPushService", "Client Receiver Msg Content : " + msgString);
                            try {
                                JSONObject receiverJson = new JSONObject(msgString);
                                if (receiverJson != null) {
                                    JSONArray kJson = receiverJson.optJSONArray("k");
                                    // Content is expected to be {"k":[messageId, payload]}; any
                                    // other shape is skipped without a reply.
                                    if (kJson != null && kJson.length() >= 2) {
                                        int messageID = kJson.optInt(0);
                                        String pushMessage = kJson.optString(1);
                                        //向服务器返回结果
                                      JSONArray sendJsonArray = new JSONArray();
                                        sendJsonArray.put(messageID);
                                        sendJsonArray.put(0);
                                        JSONObject sendJson = new JSONObject();
                                        sendJson.put("k", sendJsonArray);
                                        // The acknowledgement {"k":[messageId,0]} is framed as
                                        // 0x10 0x83 and sent before the broadcast.
                                        byte[] sendMsg = makeMessage("83", sendJson.toString());
                                        sendBytes(sendMsg);
                                        //向其他程序发送数据
                                        Intent intent = new Intent("com.quavitia.core.push.ReceivedMessage");
                                        // Receivers get only the payload string from this extra;
                                        // the message id stays inside the service.
                                        intent.putExtra("com.quavitia.core.push.received_message", pushMessage);
                                        sendBroadcast(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 检测链路
                        } else if ("04".equals(byteToHex(opByte))) {
                            try {
                                // Answers with {"k":[0]}, framed as 0x10 0x84.
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(0);
                                JSONObject json = new JSONObject();
                                json.put("k", jsonArray);
                                byte[] sendMsg = makeMessage("84", json.toString());
                                sendBytes(sendMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }


    // ----------------------
    // --- Building Bytes ---
    // ----------------------

    protected boolean updateRegistration(boolean isBind, String tag, String appUuid, String appVersion, String appChannel, String connStatusClass, String connStatusThread, boolean write) {
        boolean result = false;
        try {
            // The stored list is a JSON array of five-element arrays [tag, appUuid, appVersion,
            // appChannel, connStatusClass]; a missing key parses as an empty array.
            JSONArray regArray = new JSONArray(preferences.getString("RegArray", new JSONArray().toString()));
            // With more than 50 stored entries, nothing is matched or written and the result is
            // false.
            if (regArray != null && regArray.length() <= 50) {
                JSONArray updateWithOldJson = new JSONArray();
                updateWithOldJson.put(tag);
                updateWithOldJson.put(appUuid);
                updateWithOldJson.put(appVersion);
                updateWithOldJson.put(appChannel);
                updateWithOldJson.put(connStatusClass);
                String oldTag = "";
                String oldAppUuid = "";
                int regCount = regArray.length();
                int position = 0;
                boolean shouldUpdate = false;
                while (position < regCount) {
                    JSONArray regJson = regArray.optJSONArray(position);
                    if (regJson != null) {
                        oldTag = regJson.optString(0);
                        oldAppUuid = regJson.optString(1);
                    }
                    // The first match wins and leaves position at its index. Without a match,
                    // position ends at regCount.
                    if (oldTag.equals(tag) && (!isBind || oldAppUuid.equals(appUuid))) {
                        shouldUpdate = true;
                        break;
                    }
                    position++;
                }
                if (write) {
                    if (shouldUpdate) {
                        // put with an index replaces the matched entry in place, so a matching
                        // update never adds a second entry for it.
                        regArray.put(position, updateWithOldJson);
                    } else {
                        regArray.put(updateWithOldJson);
                    }
                    prefsEditor.putString("RegArray", regArray.toString());
                    prefsEditor.commit();
                }
                // The result reports whether a match existed, whether or not anything was written.
                result = shouldUpdate;
            }
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    protected byte[] makeOpMessage(String op) {
        // Frames an op with an empty body; op "02", for example, gives the four bytes 10 02 00 00.
        return makeMessage(op, null);
    }

    protected byte[] makeMessage(String op, String msg) {
        Logs.log("KxPushService --- MakeMessage = " + msg);
        if (msg == null) {
            msg = "";
        }
        // The body uses the platform default charset. The length field counts bytes, not
        // characters, and the cast to short keeps only its low 16 bits.
        byte[] msgbb = msg.getBytes();
        Logs.log("KxPushService --- MakeMessage msgbb length = " + msgbb.length);
        byte[] msglenght = shortToBytes((short) msgbb.length);
        Logs.log("KxPushService --- MakeMessage msglenght length = " + msglenght.length);
        Logs.log("KxPushService --- MakeMessage msglenght[0] = " + byteToHex(msglenght[0]));
        Logs.log("KxPushService --- MakeMessage msglenght[1] = " + byteToHex(msglenght[1]));
        // protocol byte 0x10 followed by the op code
        byte[] opbb = hexToBytes("10" + op);
        // The layout is protocol byte, op byte, two-byte big-endian length, then body, and the
        // extra 4 covers that header. A 10-byte body under op "01" makes 14 bytes starting 10 01
        // 00 0a.
        ByteBuffer bb = ByteBuffer.allocate(msgbb.length + 4);
        bb.put(opbb);
        bb.put(msglenght);
        bb.put(msgbb);
        return bb.array();
    }

    protected byte[] buildRegisterMessage() {
        JSONObject json = new JSONObject();
        try {
            JSONArray regJson = new JSONArray(preferences.getString("RegArray", new JSONArray().toString()));
            // The body is {serviceUuid: registrationList}; if the stored list fails to parse, the
            // frame carries {} instead.
            json.put(serviceUuid, regJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return makeMessage("01", json.toString());
    }

    protected boolean sendBytes(byte[] msg) {
        // With no client the message is dropped; the returned value is true in both cases.
        if (socketClient != null) {
            socketClient.send(msg);
        }
        return true;
    }


    // ---------------------------
    // --- Keep Alive Heartbeat ---
    // ---------------------------

    protected void startHeartbeat() {
        // Stopping first cancels any older timer and zeroes the miss count.
        stopHeartbeat();
        heartbeatTimer = new Timer();
        // Fires first after 3 minutes and then every 3 minutes. Misses go to 1, 2 and 3 on the
        // first three ticks. If no data arrives in between, the fourth tick, about 12 minutes in,
        // closes the socket and reconnects to the same address.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (heartbeatMisses >= 3) {
                    stopHeartbeat();
                    if (socketClient != null) {
                        socketClient.close();
                    }
                    socketClient = null;
                    connectSocket();
                } else {
                    heartbeatMisses++;
                    byte[] heartbeatMessage = buildHeartbeatMessage();
                    sendBytes(heartbeatMessage);
                }
            }
        }, 1000 * 60 * 3, 1000 * 60 * 3);
    }

    protected void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = null;
        // The count is reset here so a restarted heartbeat begins with no misses.
        heartbeatMisses = 0;
    }

    protected byte[] buildHeartbeatMessage() {
        return makeOpMessage("02");
    }


    // ------------------------
    // --- Utility and Helper ---
    // ------------------------

    public static boolean isBlank(String str) {
        // Every space is removed before the empty check, so "  " is blank. "null" in any letter
        // case, such as "NULL", also counts as blank.
        return (str == null || "".equals(str.replaceAll(" ", "")) || "null".equals(str.toLowerCase()));
    }

    /**
     * timeOut is in milliseconds and limits both connecting and each read. A new client is built
     * per call and shut down in finally, even when execute or reading throws.
     */
    public static String httpGet(String url, int timeOut) throws IOException {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeOut);
        HttpConnectionParams.setSoTimeout(params, timeOut);
        HttpClient httpClient = new DefaultHttpClient(params);
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Accept-Encoding", "gzip");
        try {
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            return QueryResponse.readEntity(entity);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns big-endian order: the loop collects the low byte first, then the swap puts the high
     * byte first. For example, 300 (0x012C) gives 01 2C.
     */
    public static byte[] shortToBytes(short n) {
        short rt = n;
        byte[] bb = new byte[2];
        for (int i = 0; i < bb.length; i++) {
            bb[i] = new Integer(rt & 0xff).byteValue();// 将最低位保存在最低位
            rt = (short) (rt >> 8); // 向右移8位
        }
        byte tmp = bb[0];
        byte[] nbb = new byte[bb.length];
        nbb[0] = bb[1];
        nbb[1] = tmp;
        return nbb;
    }

    /**
     * This is the inverse of shortToBytes, with the first byte high. Masking each byte with 0xff
     * stops sign extension, so 0x80 0x00 gives (short)0x8000, which callers mask with 0xffff to
     * get 32768.
     */
    public static short bytesToShort(byte[] bb) {
        short l = 0;
        for (int i = 0; i < 2; i++) {
            short sub = (short) (bb[i] & 0xff);
            if (i == 0) sub = (short) (sub << 8);
            l = (short) (l | sub);
        }
        return l;
    }

    /**
     * Always returns two lowercase digits, such as "03" for 3, which the op comparisons in update
     * depend on.
     */
    public static String byteToHex(byte b) {
        String rt = "";
        byte[] bb = new byte[1];
        bb[0] = b;
        rt = bytesToHex(bb);
        return rt;
    }

    public static String bytesToHex(byte[] bb) {
        String rt = "";
        StringBuilder sb = new StringBuilder("");
        // Returns null rather than an empty string for null or empty input.
        if (bb == null || bb.length <= 0) return null;
        for (int i = 0; i < bb.length; i++) {
            int v = bb[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        rt = sb.toString();
        return rt;
    }

    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Reads characters in pairs, high nibble first, and ignores an odd last character; "1083",
        // for example, gives 0x10 0x83.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    protected static byte hexCharToByte(char c) {
        // Relies on hexToBytes upper-casing its input so lowercase digits match; any other
        // character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
