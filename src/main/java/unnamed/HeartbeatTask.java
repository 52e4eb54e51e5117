package unnamed;

import com.quavitia.app.services.push.PushService;

import java.util.TimerTask;

/**
 * Every tick sends a heartbeat; after three ticks without an answer the connection is made anew.
 */
public class HeartbeatTask extends TimerTask {
	private final PushService service;

	public HeartbeatTask(PushService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (PushService.getFailCount() >= 3) {
			PushService.accessStopHeartbeat(service);
			if (PushService.getClient() != null) {
				PushService.getClient().close();
			}
			PushService.setClient(null);
			PushService.accessConnectClient(service);
		} else {
			PushService.incrementFailCount();
			PushService.accessSendToClient(service, PushService.accessBuildHeartbeat(service));
		}
	}
}
