/*
 * Keeps a long-lived socket push connection open and turns server frames into app broadcasts. On
 * creation it loads or creates a persistent client UUID and starts a RouteRequestTask;
 * onRequestFinish, given a server address and port, opens a SocketClient observed by this service.
 * Client state changes reach update: on connect it registers the stored entries and starts a
 * three-minute heartbeat, and on disconnect it schedules a ReconnectTask after a random delay or
 * requests a new route. Received frames are acknowledged and forwarded as broadcasts. All state is
 * static, so it is shared by every instance and by helper classes through the static access
 * methods.
 */
package com.quavitia.app.services.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.core.push.SocketClient;

import unnamed.AppUtils;
import unnamed.HeartbeatTask;
import unnamed.HttpUtils;
import unnamed.PushBinder;
import unnamed.ReconnectTask;
import unnamed.RouteRequestTask;

public class PushService extends Service implements Observer {
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	private static boolean running = false;
	private static Random random = new Random();
	private static Timer reconnectTimer;
	/**
	 * Reset to 0 on each successful connect; once it reaches 3, a disconnect resets it and
	 * requests a new route instead of scheduling another reconnect.
	 */
	private static int reconnectAttempts = 0;
	private static SocketClient client;
	private static Timer heartbeatTimer;
	private static RouteRequestTask routeTask;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;
	/**
	 * Reset to 0 whenever a frame is received or the heartbeat stops.
	 */
	private static int failCount = 0;
	/**
	 * Persisted under PUSH_SERVICE_UUID and used as the key of the registration message body.
	 */
	private static String uuid = "";
	/**
	 * Server address set by onRequestFinish and read by connectClient, which therefore must run
	 * after it.
	 */
	private static String serverIp = "";
	private static int serverPort = 0;
	private final byte protocolVersion = 0x01;
	/**
	 * When set, this ringtone plays on every received frame.
	 */
	private static Uri ringtoneUri;
	public static int getFailCount() {
		return failCount;
	}
	public static Timer setReconnectTimer(Timer timer) {
		PushService.reconnectTimer = timer;
		return timer;
	}
	public static SocketClient setClient(SocketClient socketClient) {
		PushService.client = socketClient;
		return socketClient;
	}
	/**
	 * The static access methods let code outside this class call private members on a given
	 * instance.
	 */
	public static void accessStopHeartbeat(PushService service) {
		service.stopHeartbeat();
	}
	public static boolean accessUpdateRegistrationEntry(PushService service, boolean checkKey, String entryUuid, String source, String flightNumber, String fromCity, String toCity, String departDate, boolean flush) {
		return service.updateRegistrationEntry(checkKey, entryUuid, source, flightNumber, fromCity, toCity, departDate, flush);
	}
	public static boolean accessSendToClient(PushService service, byte[] data) {
		return service.sendToClient(data);
	}
	public static SocketClient getClient() {
		return client;
	}
	public static void accessConnectClient(PushService service) {
		service.connectClient();
	}
	/**
	 * Post-increment: returns the count before it is raised, so the first call returns 0.
	 */
	public static int incrementFailCount() {
		return failCount++;
	}
	public static byte[] accessBuildHeartbeat(PushService service) {
		return service.buildHeartbeat();
	}
	/**
	 * Also returns the value from before the increment.
	 */
	public static int incrementReconnectAttempts() {
		return reconnectAttempts++;
	}
	public static byte[] accessBuildRegisterMessage(PushService service) {
		return service.buildRegisterMessage();
	}
	public static boolean getRunning() {
		return running;
	}
	public static Timer getReconnectTimer() {
		return reconnectTimer;
	}
	/**
	 * The connect and read timeouts both use the same millisecond value, and the connection
	 * manager is shut down in finally even when execute or reading the body throws.
	 */
	public static String httpGet(String url, int timeout) throws IOException {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient(params);
		try {
			return EntityUtils.toString(client.execute(get).getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	public static String httpGetForGzip(String url, int timeout) throws IOException {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpGet get = new HttpGet(url);
		// Asks the server for a gzip body; turning the entity into a string is left to HttpUtils.
		get.addHeader("Accept-Encoding", "gzip");
		HttpClient client = new DefaultHttpClient(params);
		try {
			return HttpUtils.httpEntityToString(client.execute(get).getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	/**
	 * Looks up, and optionally stores, one registration entry in the JSON array kept under
	 * RegArray43. An entry matches on UUID alone, or on UUID and source when checkKey is true.
	 * With flush, a match is overwritten in place and a miss is appended, then the array is
	 * committed. For example, with checkKey false and entryUuid stored at index 2, index 2 is
	 * replaced and true is returned.
	 */
	private boolean updateRegistrationEntry(boolean checkKey, String entryUuid, String source, String flightNumber, String fromCity, String toCity, String departDate, boolean flush) {
		boolean exists = false;
		try {
			String tmpUUID = "";
			String tmpSourceKey = "";
			JSONArray tmpArrayJA;
			JSONArray arrayJA = new JSONArray(prefs.getString("RegArray43", new JSONArray().toString()));
			// Once more than 50 entries are stored, the call returns false without changing
			// anything.
			if ((arrayJA == null) || (arrayJA.length() > 50)) {
				return false;
			}
			// Stored entry layout is [uuid, source, flightNumber, fromCity, toCity]; the reads at
			// index 0 and 1 below rely on this order.
			JSONArray itemJA = new JSONArray();
			itemJA.put(entryUuid);
			itemJA.put(source);
			itemJA.put(flightNumber);
			itemJA.put(fromCity);
			itemJA.put(toCity);
			int indexInArray = 0;
			for (int index = 0; index < arrayJA.length(); index++) {
				tmpArrayJA = arrayJA.optJSONArray(index);
				if (tmpArrayJA != null) {
					tmpUUID = tmpArrayJA.optString(0);
					tmpSourceKey = tmpArrayJA.optString(1);
				}
				if (checkKey ? tmpUUID.equals(entryUuid) && tmpSourceKey.equals(source) : tmpUUID.equals(entryUuid)) {
					exists = true;
					indexInArray = index;
					break;
				}
			}
			if (flush) {
				if (exists) {
					arrayJA.put(indexInArray, itemJA);
				} else {
					arrayJA.put(itemJA);
				}
				prefsEditor.putString("RegArray43", arrayJA.toString());
				prefsEditor.commit();
			}
			return exists;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exists;
	}
	/**
	 * Returns true whether or not a client exists; with no client the data is not sent.
	 */
	private boolean sendToClient(byte[] data) {
		if (client != null) {
			client.send(data);
		}
		return true;
	}
	private byte[] buildMessage(String operate) {
		return buildMessage(operate, null);
	}
	// Frame: 2-byte header ("10" + operation), 2-byte length, then the message bytes
	private byte[] buildMessage(String operate, String msg) {
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "MakeMessage = " + msg);
		}
		if (msg == null) {
			msg = "";
		}
		// getBytes uses the default charset, and the length field counts bytes, not characters.
		byte[] msgbb = msg.getBytes();
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "MakeMessage msgbb length = " + msgbb.length);
		}
		// The length is cast to short, so the body must fit in 16 bits; for example, a 300-byte
		// body carries 300 here.
		byte[] msglenght = AppUtils.shortToByte((short) msgbb.length);
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "MakeMessage msglenght length = " + msglenght.length);
		}
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "MakeMessage msglenght[0] = " + AppUtils.bytesToHexString(msglenght[0]));
		}
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "MakeMessage msglenght[1] = " + AppUtils.bytesToHexString(msglenght[1]));
		}
		byte[] header = AppUtils.hexStringToBytes("10" + operate);
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "MakeMessage header length = " + header.length);
		}
		// Sized to the body plus the 4 header and length bytes, so a heartbeat with no body is
		// exactly 4 bytes.
		ByteBuffer bb = ByteBuffer.allocate(msgbb.length + 4);
		bb.put(header);
		bb.put(msglenght);
		bb.put(msgbb);
		return bb.array();
	}
	private void stopRouteRequest() {
		if (routeTask != null) {
			routeTask.clean();
		}
		routeTask = null;
	}
	/**
	 * Stopping any earlier timer first keeps only one heartbeat running; the first HeartbeatTask
	 * runs after 180000 ms (3 minutes), then every 3 minutes.
	 */
	private void startHeartbeat() {
		stopHeartbeat();
		heartbeatTimer = new Timer();
		heartbeatTimer.schedule(new HeartbeatTask(this), 180000L, 180000L);
	}
	private void stopHeartbeat() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
		}
		heartbeatTimer = null;
		// Clearing failCount here gives each new heartbeat a fresh count.
		failCount = 0;
	}
	/**
	 * Closes and drops any earlier client before opening a new one to serverIp and serverPort.
	 */
	private void connectClient() {
		if (client != null) {
			client.close();
		}
		client = null;
		client = new SocketClient(serverIp, serverPort);
		// The observer is added before connect so that state changes from connecting reach update.
		client.addObserver(this);
		client.connect();
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "Client Start Connect ====================");
		}
	}
	/**
	 * Builds the register frame, operation 01, whose body is {uuid: [stored entries]}; if the
	 * stored array cannot be parsed, the body is just {}.
	 */
	private byte[] buildRegisterMessage() {
		JSONObject json = new JSONObject();
		try {
			JSONArray jaArray = new JSONArray(prefs.getString("RegArray43", new JSONArray().toString()));
			if (AppUtils.DEBUG) {
				Log.i("SclPushService", "Client Register Info Array = " + jaArray.toString());
			}
			json.put(PushService.uuid, jaArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buildMessage("01", json.toString());
	}
	/**
	 * Heartbeat frame, operation 02, with an empty body.
	 */
	private byte[] buildHeartbeat() {
		return buildMessage("02");
	}
	public static void setRingtoneUri(Uri uri) {
		PushService.ringtoneUri = uri;
	}
	public String getSUUID() {
		return PushService.uuid;
	}
	public static Uri getRingtoneUri() {
		return ringtoneUri;
	}
	public static boolean isRunning() {
		return running;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new PushBinder(this);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		// Preferences must be loaded before anything reads prefs, uuid or the registration array.
		PushService.prefs = getSharedPreferences(getClass().getName() + "_1", Context.MODE_PRIVATE);
		PushService.prefsEditor = PushService.prefs.edit();
		PushService.uuid = PushService.prefs.getString("PUSH_SERVICE_UUID", "");
		// The UUID is generated once, then reused from the saved preference across restarts.
		if (AppUtils.isEmpty(PushService.uuid)) {
			PushService.uuid = UUID.randomUUID().toString();
			PushService.prefsEditor.putString("PUSH_SERVICE_UUID", PushService.uuid);
			PushService.prefsEditor.commit();
		}
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "SUUID = " + PushService.uuid + " --------------------------------------------");
		}
		// Connecting waits for the route result; no socket is opened here.
		startRequestRouteService();
		sendBroadcast(new Intent("com.quavitia.app.services.push.ServiceStart"));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared static state so a later onCreate starts fresh, then announces the
		// stop.
		running = false;
		PushService.reconnectAttempts = 0;
		stopHeartbeat();
		if (client != null) {
			client.close();
		}
		client = null;
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
		}
		reconnectTimer = null;
		stopRouteRequest();
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "Destroy");
		}
		sendBroadcast(new Intent("com.quavitia.app.services.push.ServiceStop"));
	}
	/**
	 * Stores the server address first because connectClient reads it, then releases the route task
	 * and opens the socket.
	 */
	public void onRequestFinish(String _serverIp, int _serverPort) {
		PushService.serverIp = _serverIp;
		PushService.serverPort = _serverPort;
		if (AppUtils.DEBUG) {
			Log.i("SclPushService", "RequestFinish ip = " + _serverIp + ", port = " + _serverPort);
		}
		stopRouteRequest();
		connectClient();
	}
	public void startRequestRouteService() {
		// Cleaning any running route task first keeps only one active.
		stopRouteRequest();
		routeTask = new RouteRequestTask(this);
		routeTask.execute();
	}
	@Override
	public void update(Observable observable, Object data) {
		ByteBuffer bb = null;
		SocketClient _client = (SocketClient) observable;
		if (_client != null) {
			switch (_client.getState()) {
				case 1:
					if (AppUtils.DEBUG) {
						Log.i("SclPushService", "Client Connected ====================");
					}
					reconnectAttempts = 0;
					// On connect the entries are registered first, then heartbeats begin.
					PushService.this.sendToClient(PushService.this.buildRegisterMessage());
					PushService.this.startHeartbeat();
					break;
				case 2:
					if (AppUtils.DEBUG) {
						Log.i("SclPushService", "Client Disconnect ====================");
					}
					if (client != null) {
						client.close();
					}
					client = null;
					PushService.this.stopHeartbeat();
					// After three counted attempts the route is requested again; otherwise, if no
					// reconnect is pending, a ReconnectTask runs after nextInt(60) + 30 seconds,
					// from 30 to 89, so a draw of 15 waits 45 seconds.
					if (reconnectAttempts >= 3) {
						reconnectAttempts = 0;
						startRequestRouteService();
					} else if (reconnectTimer == null) {
						int second = random.nextInt(60) + 30;
						Timer timer = new Timer();
						// Keeping the timer in reconnectTimer stops further disconnects from
						// scheduling a second task while one is pending.
						reconnectTimer = timer;
						timer.schedule(new ReconnectTask(this), second * 1000);
					}
					break;
				case 3:
					bb = (ByteBuffer) data;
					if (bb != null) {
						if (AppUtils.DEBUG) {
							Log.i("SclPushService", "Client Send Msg : " + AppUtils.bytesToHexString(bb.array()));
						}
					}
					break;
				case 4:
					bb = (ByteBuffer) data;
					if (bb != null) {
						// Any received frame clears failCount.
						failCount = 0;
						if (AppUtils.DEBUG) {
							Log.i("SclPushService", "Client Receiver Msg length : " + bb.array().length);
						}
						if (AppUtils.DEBUG) {
							Log.i("SclPushService", "Client Receiver Msg : " + AppUtils.bytesToHexString(bb.array()));
						}
						if (PushService.ringtoneUri != null) {
							Ringtone r = RingtoneManager.getRingtone(this, ringtoneUri);
							if (r != null) {
								r.play();
							}
						}
						// Received frame layout: byte 0 is the version and byte 1 the operation,
						// then operation 03 carries a 2-byte length and the body.
						bb.position(0);
						byte b = bb.get();
						if (AppUtils.DEBUG) {
							Log.i("SclPushService", "Client Receiver Msg V : " + AppUtils.bytesToHexString(b));
						}
						b = bb.get();
						if (AppUtils.DEBUG) {
							Log.i("SclPushService", "Client Receiver Msg OP : " + AppUtils.bytesToHexString(b));
						}
						if ("03".equals(AppUtils.bytesToHexString(b))) {
							byte[] length = new byte[2];
							length[0] = bb.get();
							length[1] = bb.get();
							// The mask maps the signed short to 0 to 65535, so a length field read
							// as -1 becomes 65535.
							int contentLength = AppUtils.byteToShort(length) & 0xffff;
							if (AppUtils.DEBUG) {
								Log.i("SclPushService", "Client Receiver Msg Content Length : " + contentLength);
							}
							if (AppUtils.DEBUG) {
								Log.i("SclPushService", "Client Receiver bb pos : " + bb.position());
							}
							byte[] content = new byte[contentLength];
							bb.get(content);
							// The body is decoded with the default charset and trimmed before JSON
							// parsing.
							String msg = new String(content).trim();
							if (AppUtils.DEBUG) {
								Log.i("SclPushService", "Client Receiver Msg Content : " + msg);
							}
							try {
								JSONObject json = new JSONObject(msg);
								if (json != null) {
									JSONArray msgArray = json.optJSONArray("k");
									// The body must be {"k": [id, message]}. The reply is
									// operation 83 with {"k": [id, 0]}, so id 7 is acknowledged
									// with {"k":[7,0]}, and the message text is broadcast under
									// the received_message extra.
									if ((msgArray != null) && (msgArray.length() >= 2)) {
										int receiverId = msgArray.optInt(0);
										String receivedMessage = msgArray.optString(1);
										JSONArray send2ServerArray = new JSONArray();
										send2ServerArray.put(receiverId);
										send2ServerArray.put(0);
										JSONObject send2ServerJO = new JSONObject();
										send2ServerJO.put("k", send2ServerArray);
										PushService.this.sendToClient(PushService.this.buildMessage("83", send2ServerJO.toString()));
										Intent _intent = new Intent("com.quavitia.app.services.push.ReceivedMessage");
										_intent.putExtra("received_message", receivedMessage);
										sendBroadcast(_intent);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if ("04".equals(AppUtils.bytesToHexString(b))) {
							try {
								JSONArray send2ServerArray = new JSONArray();
								send2ServerArray.put(0);
								JSONObject send2ServerJO = new JSONObject();
								send2ServerJO.put("k", send2ServerArray);
								PushService.this.sendToClient(PushService.this.buildMessage("84", send2ServerJO.toString()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;
			}
		}
	}
}
