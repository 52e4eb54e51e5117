/*
 * Timer task that counts one reconnect attempt and reconnects the push client only while
 * PushService reports it is running. It then cancels and clears the shared static reconnect timer,
 * so that timer runs this task at most once.
 */
package unnamed;

import com.quavitia.app.services.push.PushService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One reconnect attempt after a lost connection, while the service runs.
 */
public class ReconnectTask extends TimerTask {
	private final PushService service;

	public ReconnectTask(PushService service) {
		this.service = service;
	}

	@Override
	public void run() {
		PushService.incrementReconnectAttempts();
		if (PushService.getRunning()) {
			PushService.accessConnectClient(service);
		}
		Timer timer = PushService.getReconnectTimer();
		if (timer != null) {
			timer.cancel();
		}
		PushService.setReconnectTimer(null);
	}
}
