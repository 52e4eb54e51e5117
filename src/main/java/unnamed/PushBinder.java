package unnamed;

import android.os.Binder;

import com.quavitia.app.services.push.PushService;

/**
 * Binder of the push service: registers a followed flight with it and sends the registrations to
 * the push server.
 */
public class PushBinder extends Binder {
	private final PushService service;

	public PushBinder(PushService service) {
		this.service = service;
	}

	public boolean register(String uuid, String source, String flightNumber, String fromCity, String toCity, String departDate) {
		PushService.accessUpdateRegistrationEntry(service, true, uuid, source, flightNumber, fromCity, toCity, departDate, true);
		return PushService.accessSendToClient(service, PushService.accessBuildRegisterMessage(service));
	}
}
