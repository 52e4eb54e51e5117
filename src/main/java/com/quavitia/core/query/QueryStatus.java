/*
 * Defines the Binder callback channel through which a query service reports progress, start,
 * result and error for an action. QueryStatusStub is the receiving base class, and its onTransact
 * maps codes 1 to 4 onto onProgress, onStarted, onResult and onError. QueryStatusProxy is the
 * sending side and writes the same fields under the same codes. Responses may be null: each
 * travels as a presence int, followed only when that int is 1 by the QueryResponse's own parcel
 * form.
 */
package com.quavitia.core.query;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface QueryStatus extends IInterface {

	public void onResult(String action, QueryResponse data)
			throws RemoteException;

	public void onError(String action, QueryResponse data)
			throws RemoteException;

	public void onProgress(String action, String progress)
			throws RemoteException;

	public void onStarted(String action) throws RemoteException;

	public static abstract class QueryStatusStub extends Binder implements
			QueryStatus {
		public QueryStatusStub() {
			// The descriptor string is repeated literally in every token write and check in this
			// file. All copies must match, or enforceInterface rejects the call.
			attachInterface(this, "com.quavitia.core.query.IQueryStatus");
		}

		public static QueryStatus asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface("com.quavitia.core.query.IQueryStatus");
			if ((iface != null) && ((iface instanceof QueryStatus))) {
				return (QueryStatus) iface;
			}
			return new QueryStatusProxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// interface descriptor request
				reply.writeString("com.quavitia.core.query.IQueryStatus");
				return true;
			// Code numbering does not follow declaration order: 1 is progress, 2 started, 3 result
			// and 4 error, and the proxy uses the same numbers.
			case 1:
				data.enforceInterface("com.quavitia.core.query.IQueryStatus");
				onProgress(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface("com.quavitia.core.query.IQueryStatus");
				onStarted(data.readString());
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface("com.quavitia.core.query.IQueryStatus");
				// Reads the presence flag first. Only a nonzero flag is followed by a
				// QueryResponse body, so the null case consumes no further data.
				onResult(data.readString(), data.readInt() != 0 ? QueryResponse.CREATOR
						.createFromParcel(data)
						: null);
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface("com.quavitia.core.query.IQueryStatus");
				onError(data.readString(), data.readInt() != 0 ? QueryResponse.CREATOR
						.createFromParcel(data)
						: null);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Each call is a transact with flags 0, so the reporting side waits until the callback has
		 * run in the receiver.
		 */
		private static class QueryStatusProxy implements QueryStatus {
			private IBinder remote;

			QueryStatusProxy(IBinder b) {
				remote = b;
			}

			public IBinder asBinder() {
				return remote;
			}

			public void onProgress(String action, String progress)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.quavitia.core.query.IQueryStatus");
					data.writeString(action);
					data.writeString(progress);
					remote.transact(1, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onStarted(String action) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.quavitia.core.query.IQueryStatus");
					data.writeString(action);
					remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onResult(String action, QueryResponse response)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.quavitia.core.query.IQueryStatus");
					data.writeString(action);
					// Writes 1 and then the body, or just 0, which matches the stub's read for
					// code 3.
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onError(String action, QueryResponse response)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.quavitia.core.query.IQueryStatus");
					data.writeString(action);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
