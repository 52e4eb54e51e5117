/*
 * Binder contract for the push service. Stub is the service side: it checks the interface token,
 * unpacks string arguments and calls the abstract methods. Proxy is the caller side and packs the
 * same arguments in the same order. Both depend on DESCRIPTOR and the transaction codes 1 to 6.
 * Every call, including stop and start, gets a reply with an exception header and a boolean
 * written as an int.
 */
package com.quavitia.core.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the push service: apps register and bind their tag and app values with it,
 * and start/stop its KCM registration.
 */
public interface IKxPushService extends IInterface {

	public boolean isRunning() throws RemoteException;

	public boolean register(String tag, String appUuid, String appVersion, String appChannel,
			String connStatusClass, String connStatusThread) throws RemoteException;

	public boolean unregister(String tag) throws RemoteException;

	public boolean bind(String tag, String appUuid, String appVersion, String appChannel,
			String connStatusClass, String connStatusThread) throws RemoteException;

	public void stop() throws RemoteException;

	public void start() throws RemoteException;

	public static abstract class Stub extends Binder implements IKxPushService {
		/**
		 * Proxy writes this token first and onTransact checks it with enforceInterface, so both
		 * sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.quavitia.core.push.IKxPushService";
		/**
		 * The codes must stay contiguous from isRunning to start, because onTransact sends any
		 * code outside that range to Binder's default handling.
		 */
		static final int TRANSACTION_isRunning = 1;
		static final int TRANSACTION_register = 2;
		static final int TRANSACTION_unregister = 3;
		static final int TRANSACTION_bind = 4;
		static final int TRANSACTION_stop = 5;
		static final int TRANSACTION_start = 6;

		public Stub() {
			// Registers this object as the local interface for the descriptor, which lets
			// asInterface return it directly within the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/** The service itself when it lives in this process, else a proxy of the binder. */
		public static IKxPushService asInterface(IBinder b) {
			if (b == null) {
				return null;
			}
			IInterface iface = b.queryLocalInterface(DESCRIPTOR);
			if (iface instanceof IKxPushService) {
				return (IKxPushService) iface;
			}
			// Any other binder is wrapped as is; whether it speaks this interface is first checked
			// on the remote side when a call arrives.
			return new Proxy(b);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Platform query for the interface name, answered with the descriptor and no exception
			// header.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Platform codes and unknown numbers get Binder's default handling.
			if (code < TRANSACTION_isRunning || code > TRANSACTION_start) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			boolean result = false;
			switch (code) {
			case TRANSACTION_isRunning:
				result = isRunning();
				break;
			case TRANSACTION_register:
				// Arguments are read in the order Proxy writes them: tag, app uuid, version,
				// channel, then the two connection-status values.
				result = register(data.readString(), data.readString(), data.readString(), data.readString(),
						data.readString(), data.readString());
				break;
			case TRANSACTION_unregister:
				result = unregister(data.readString());
				break;
			case TRANSACTION_bind:
				result = bind(data.readString(), data.readString(), data.readString(), data.readString(),
						data.readString(), data.readString());
				break;
			// stop and start return nothing, so result stays false and the reply carries 0.
			case TRANSACTION_stop:
				stop();
				break;
			case TRANSACTION_start:
				start();
				break;
			}
			// Exception header first, then the result int; Proxy reads them in the same order.
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}

		private static class Proxy implements IKxPushService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Shared packing for all six methods: token, string arguments in the given order, a
			 * blocking transact with flags 0, then the exception header and the result.
			 */
			private boolean call(int code, String... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (String arg : args) {
						data.writeString(arg);
					}
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean isRunning() throws RemoteException {
				return call(TRANSACTION_isRunning);
			}

			public boolean register(String tag, String appUuid, String appVersion, String appChannel,
					String connStatusClass, String connStatusThread) throws RemoteException {
				return call(TRANSACTION_register, tag, appUuid, appVersion, appChannel, connStatusClass, connStatusThread);
			}

			public boolean unregister(String tag) throws RemoteException {
				return call(TRANSACTION_unregister, tag);
			}

			public boolean bind(String tag, String appUuid, String appVersion, String appChannel,
					String connStatusClass, String connStatusThread) throws RemoteException {
				return call(TRANSACTION_bind, tag, appUuid, appVersion, appChannel, connStatusClass, connStatusThread);
			}

			public void stop() throws RemoteException {
				// The reply's result is read and dropped.
				call(TRANSACTION_stop);
			}

			public void start() throws RemoteException {
				call(TRANSACTION_start);
			}
		}
	}
}
