/*
 * Client-side binder proxy for four creation calls. Each call marshals a wrapped object, a name
 * and one or two scalar arguments into a fresh request parcel, then sends it with a transaction
 * code that picks the remote operation. It reads the returned binder as a remote handle. The
 * inherited obtainData and transact supply the request parcel and the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CreatorProxy extends BaseProxy {
    public CreatorProxy(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }

    public final RemoteHandle createView(WrappedObject wrapper, String name, int version) throws RemoteException {
        Parcel data = obtainData();
        // The write order of wrapper, name and then the scalars must match the order the remote
        // side reads them in.
        ParcelUtils.writeStrongInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(version);
        Parcel reply = transact(data, 4);
        RemoteHandle result = WrappedObject.fromBinder(reply.readStrongBinder());
        // The reply is recycled only after its binder has been read, since recycling releases the
        // parcel's contents.
        reply.recycle();
        return result;
    }

    public final RemoteHandle createFragment(WrappedObject wrapper, String name, int version) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeStrongInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(version);
        Parcel reply = transact(data, 2);
        RemoteHandle result = WrappedObject.fromBinder(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteHandle createFragmentWithArgs(WrappedObject wrapper, String name, int version, WrappedObject args) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeStrongInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(version);
        // The extra wrapped object is written last, so this call differs from createFragment only
        // in the trailing argument and the code.
        ParcelUtils.writeStrongInterface(data, args);
        Parcel reply = transact(data, 8);
        RemoteHandle result = WrappedObject.fromBinder(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteHandle createWithTimestamp(WrappedObject wrapper, String name, boolean flag, long timestamp) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeStrongInterface(data, wrapper);
        data.writeString(name);
        // The boolean travels as an int, 1 for true and 0 for false, followed by the long
        // timestamp.
        data.writeInt(flag ? 1 : 0);
        data.writeLong(timestamp);
        Parcel reply = transact(data, 7);
        RemoteHandle result = WrappedObject.fromBinder(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
