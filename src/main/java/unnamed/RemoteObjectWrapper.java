/*
 * Lets the remote side decide equality and hashing of wrapped remote objects. equals sends the
 * other object's interface with code 8 and treats a nonzero int reply as true. hashCode sends an
 * empty request with code 9 and returns the int reply.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteObjectWrapper {
    public final RemoteDelegate remote;

    public RemoteObjectWrapper(RemoteDelegate remote) {
        this.remote = remote;
    }

    @Override
    public final boolean equals(Object obj) {
        // Null and any other type return false without a remote call.
        if (!(obj instanceof RemoteObjectWrapper)) {
            return false;
        }
        try {
            RemoteDelegate remote = this.remote;
            RemoteDelegate other = ((RemoteObjectWrapper) obj).remote;
            // The cast requires the delegate to be a RemoteDelegateProxy; any other implementation
            // throws ClassCastException.
            RemoteDelegateProxy proxy = (RemoteDelegateProxy) remote;
            Parcel data = proxy.obtainData();
            ParcelHelper.writeStrongInterface(data, other);
            Parcel reply = proxy.transactForReply(data, 8);
            boolean result = reply.readInt() != 0;
            reply.recycle();
            return result;
        } catch (RemoteException e) {
            // Binder failures become an unchecked RemoteCallException because equals and hashCode
            // cannot declare RemoteException.
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final int hashCode() {
        try {
            RemoteDelegateProxy proxy = (RemoteDelegateProxy) this.remote;
            Parcel data = proxy.obtainData();
            Parcel reply = proxy.transactForReply(data, 9);
            int result = reply.readInt();
            reply.recycle();
            return result;
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
