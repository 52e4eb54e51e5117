/*
 * Defines a cross-process query service over Android Binder: clients queue GET or POST queries
 * keyed by an action string, poll or cancel them, fetch a result string, and register QueryStatus
 * callbacks. KxQueryServiceStub is the service-side base class, and its onTransact unpacks each
 * incoming Parcel and calls the matching abstract method. The nested proxy packs the same
 * arguments in the same order and sends them under the same transaction code. asInterface chooses
 * between the in-process object and a proxy. Stub and proxy share only the descriptor and the code
 * constants, so any change to argument order or codes must be made on both sides.
 */
package com.quavitia.core.query;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface KxQueryService2 extends IInterface {

	/**
	 * Through the proxy, a null callback is sent as a null binder, and the stub's asInterface
	 * turns that back into null.
	 */
	public void addQueryStatus(QueryStatus statusCallback)
			throws RemoteException;

	public void removeQueryStatus(QueryStatus statusCallback)
			throws RemoteException;

	public boolean addGetQuery(String action, String fullUrl,
			String params, String[] values) throws RemoteException;

	public boolean addGetQueryWithQueryEngineClassName(String action,
			String engineClassName, String fullUrl, String params,
			String[] values) throws RemoteException;

	/**
	 * The form map crosses the process boundary with Parcel.writeMap and is rebuilt on the service
	 * side as a HashMap, so its keys and values must be types a Parcel can write.
	 */
	public boolean addPostQuery(String action, String url,
			String params, String[] values, Map form) throws RemoteException;

	public boolean addPostQueryWithQueryEngineClassName(String action,
			String engineClassName, String url, String params,
			String[] values, Map form) throws RemoteException;

	public boolean isQueryRunning(String action) throws RemoteException;

	public boolean cancelQuery(String action) throws RemoteException;

	/**
	 * The result travels with writeString and readString, so a null result reaches the caller as
	 * null.
	 */
	public String getQueryResult(String action) throws RemoteException;

	public static abstract class KxQueryServiceStub extends Binder
			implements KxQueryService2 {
		/**
		 * Interface token that every proxy call writes first and every stub case checks with
		 * enforceInterface; it is also the answer to INTERFACE_TRANSACTION. Both processes must
		 * use the same string, or every call fails that check.
		 */
		private static final String DESCRIPTOR = "com.quavitia.core.query.IKxQueryService";
		/**
		 * Transaction codes shared by stub and proxy. The numbers are only wire identifiers, and
		 * each must stay unique and identical on both sides.
		 */
		static final int TRANSACTION_addQueryStatus = 1;
		static final int TRANSACTION_addGetQuery = 2;
		static final int TRANSACTION_addGetQueryWithQueryEngineClassName = 3;
		static final int TRANSACTION_addPostQuery = 4;
		static final int TRANSACTION_addPostQueryWithQueryEngineClassName = 5;
		static final int TRANSACTION_isQueryRunning = 6;
		static final int TRANSACTION_cancelQuery = 7;
		static final int TRANSACTION_getQueryResult = 8;
		static final int TRANSACTION_removeQueryStatus = 9;

		public KxQueryServiceStub() {
			// Registers this object under the descriptor, so queryLocalInterface in the same
			// process returns it directly.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. When the binder lives in this process, it returns the
		 * object itself, so calls run directly with no parceling. Otherwise it returns a proxy
		 * that marshals each call.
		 */
		public static KxQueryService2 asInterface(
				IBinder b) {
			if (b == null) {
				return null;
			}
			IInterface iface = b.queryLocalInterface(DESCRIPTOR);
			if ((iface != null)
					&& ((iface instanceof KxQueryService2))) {
				return (KxQueryService2) iface;
			}
			return new KxQueryServiceProxy(b);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Dispatches by code. Each case verifies the interface token, reads the arguments in
		 * exactly the order the proxy wrote them, and calls the implementation. It then writes a
		 * no-exception header followed by any return value. Codes not handled here fall through to
		 * Binder's own onTransact.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// interface descriptor request
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addQueryStatus:
				data.enforceInterface(DESCRIPTOR);
				addQueryStatus(QueryStatus.QueryStatusStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_addGetQuery:
				data.enforceInterface(DESCRIPTOR);
				// Read order is action, URL, params template, then values array, matching the
				// proxy's writes.
				boolean result = addGetQuery(data.readString(), data.readString(), data.readString(), data.createStringArray());
				reply.writeNoException();
				// Booleans are sent as 1 or 0, and the proxy treats any nonzero int as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_addGetQueryWithQueryEngineClassName:
				data.enforceInterface(DESCRIPTOR);
				result = addGetQueryWithQueryEngineClassName(data.readString(), data.readString(), data.readString(), data.readString(), data.createStringArray());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_addPostQuery:
				data.enforceInterface(DESCRIPTOR);
				// The map is read with this subclass's class loader, so parcelled values of its
				// classes can be resolved.
				result = this.addPostQuery(data.readString(), data.readString(),
						data.readString(), data.createStringArray(),
						data.readHashMap(this.getClass().getClassLoader()));
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_addPostQueryWithQueryEngineClassName:
				data.enforceInterface(DESCRIPTOR);
				result = this.addPostQueryWithQueryEngineClassName(data
						.readString(), data.readString(), data.readString(),
						data.readString(), data.createStringArray(),
						data.readHashMap(this.getClass().getClassLoader()));
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_isQueryRunning:
				data.enforceInterface(DESCRIPTOR);
				result = isQueryRunning(data.readString());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_cancelQuery:
				data.enforceInterface(DESCRIPTOR);
				result = cancelQuery(data.readString());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_getQueryResult:
				data.enforceInterface(DESCRIPTOR);
				// A null result is carried as a null string.
				String str = getQueryResult(data.readString());
				reply.writeNoException();
				reply.writeString(str);
				return true;
			case TRANSACTION_removeQueryStatus:
				data.enforceInterface(DESCRIPTOR);
				removeQueryStatus(QueryStatus.QueryStatusStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation that holds the remote binder and turns each call into one
		 * transact with flags 0. The caller therefore blocks until the service replies.
		 */
		private static class KxQueryServiceProxy implements KxQueryService2 {
			private IBinder remote;

			KxQueryServiceProxy(IBinder b) {
				remote = b;
			}

			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Every proxy method follows the same shape: obtain two Parcels, write the token and
			 * arguments, and transact. readException then rethrows any exception the service
			 * reported, and the return value is read. Both Parcels are recycled in finally, so
			 * they go back to the pool even when the call throws.
			 */
			public void addQueryStatus(QueryStatus statusCallback)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeStrongBinder(statusCallback != null ? statusCallback
							.asBinder() : null);
					remote
							.transact(KxQueryServiceStub.TRANSACTION_addQueryStatus,
									data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void removeQueryStatus(QueryStatus statusCallback)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeStrongBinder(statusCallback != null ? statusCallback
							.asBinder() : null);
					remote
							.transact(KxQueryServiceStub.TRANSACTION_removeQueryStatus,
									data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean addGetQuery(String action, String fullUrl,
					String params, String[] values) throws RemoteException {
				boolean bool = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeString(action);
					data.writeString(fullUrl);
					data.writeString(params);
					data.writeStringArray(values);
					remote.transact(KxQueryServiceStub.TRANSACTION_addGetQuery, data,
							reply, 0);
					reply.readException();
					// This int follows the stub's writeNoException, so it can only be read after
					// readException has consumed that header.
					int result = reply.readInt();
					if (result != 0) {
						bool = true;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return bool;
			}

			public boolean addGetQueryWithQueryEngineClassName(String action,
					String engineClassName, String fullUrl, String params,
					String[] values) throws RemoteException {
				boolean bool = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeString(action);
					data.writeString(engineClassName);
					data.writeString(fullUrl);
					data.writeString(params);
					data.writeStringArray(values);
					remote.transact(
							KxQueryServiceStub.TRANSACTION_addGetQueryWithQueryEngineClassName,
							data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					if (result != 0) {
						bool = true;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return bool;
			}

			public boolean addPostQuery(String action, String url,
					String params, String[] values, Map form) throws RemoteException {
				boolean bool = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeString(action);
					data.writeString(url);
					data.writeString(params);
					data.writeStringArray(values);
					// The map is written after the string array because the stub reads it last.
					data.writeMap(form);
					remote.transact(KxQueryServiceStub.TRANSACTION_addPostQuery, data,
							reply, 0);
					reply.readException();
					int result = reply.readInt();
					if (result != 0) {
						bool = true;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return bool;
			}

			public boolean addPostQueryWithQueryEngineClassName(String action,
					String engineClassName, String url, String params,
					String[] values, Map form) throws RemoteException {
				boolean bool = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeString(action);
					data.writeString(engineClassName);
					data.writeString(url);
					data.writeString(params);
					data.writeStringArray(values);
					data.writeMap(form);
					remote.transact(
							KxQueryServiceStub.TRANSACTION_addPostQueryWithQueryEngineClassName,
							data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					if (result != 0) {
						bool = true;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return bool;
			}

			public boolean isQueryRunning(String action) throws RemoteException {
				boolean bool = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeString(action);
					remote
							.transact(KxQueryServiceStub.TRANSACTION_isQueryRunning, data,
									reply, 0);
					reply.readException();
					int result = reply.readInt();
					if (result != 0) {
						bool = true;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return bool;
			}

			public boolean cancelQuery(String action) throws RemoteException {
				boolean bool = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeString(action);
					remote
							.transact(KxQueryServiceStub.TRANSACTION_cancelQuery, data,
									reply, 0);
					reply.readException();
					int result = reply.readInt();
					if (result != 0) {
						bool = true;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return bool;
			}

			public String getQueryResult(String action) throws RemoteException {
				String str = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(KxQueryServiceStub.DESCRIPTOR);
					data.writeString(action);
					remote.transact(KxQueryServiceStub.TRANSACTION_getQueryResult, data,
							reply, 0);
					reply.readException();
					str = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return str;
			}
		}
	}
}
