/*
 * TaskImpl tracks task completion: under its lock the first trySetResult wins, and ListenerQueue
 * then hands each waiting CompleteListenerEntry to its executor once. CancelToken runs its
 * listeners on cancel, and CancelListener and CallbackAction turn a cancellation or a failed task
 * into an exception on a TaskCompletionSource. Binder calls go through BaseProxy, which starts
 * each data parcel with the interface token, checks replies for remote exceptions and recycles the
 * parcels. BinderProxy turns RemoteException into the unchecked RemoteCallException and adds
 * one-way calls. LocationClient records requests in a map keyed by listener, and the maps types
 * build a fragment delegate over a binder and wrap local objects so they can cross one.
 */
package unnamed;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.WorkSource;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

// Binder, task and location types used by ActionDispatcher, RouteSolver, CreatorProxy,
// RemoteObjectWrapper and TaskCompletionSource.

// ---- Tasks ----

/**
 * A task's state: completed once, with a result or an exception, then its listeners run.
 */
final class TaskImpl {
    /**
     * Guards complete and result, so that only one caller can complete the task.
     */
    final Object lock = new Object();
    final ListenerQueue listeners = new ListenerQueue();
    boolean complete;
    Object result;
    Exception exception;

    /**
     * Throws if the task was already completed; trySetResult reports the same case by returning
     * false instead.
     */
    void setResult(Object value) {
        if (!trySetResult(value)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    /**
     * complete is checked and set under the lock, so of two racing callers only the first stores
     * its value; the listeners are flushed after the lock is released.
     */
    boolean trySetResult(Object value) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
        }
        listeners.flush(this);
        return true;
    }

    /**
     * Flushes listeners added after completion; before completion it returns at once, and those
     * listeners wait for trySetResult's flush.
     */
    void notifyListeners() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.flush(this);
    }
}

// Completion listeners waiting for a task; each runs once, after completion.
final class ListenerQueue {
    /**
     * Guarded by this queue's monitor, which both add and flush take.
     */
    final ArrayList<CompleteListenerEntry> entries = new ArrayList<>();

    synchronized void add(CompleteListenerEntry entry) {
        entries.add(entry);
    }

    /**
     * Copies and clears the entries under the monitor, then runs the copy outside it, so each
     * queued entry runs in one flush only and an entry added meanwhile waits for the next flush.
     */
    void flush(TaskImpl task) {
        ArrayList<CompleteListenerEntry> ready;
        synchronized (this) {
            ready = new ArrayList<>(entries);
            entries.clear();
        }
        for (CompleteListenerEntry entry : ready) {
            entry.run(task);
        }
    }
}

interface CompleteListener {
    void removeFromMap(TaskImpl task);
}

// A completion listener with the executor it runs on.
final class CompleteListenerEntry {
    final Executor executor;
    final CompleteListener listener;

    CompleteListenerEntry(Executor executor, CompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void run(final TaskImpl task) {
        // The listener runs on its executor, not on the thread that completed the task.
        executor.execute(() -> listener.removeFromMap(task));
    }
}

/**
 * Kind 19 fails the given task source when the task it listens to fails. Kind 12 collects event
 * metadata rows (event id, name, value) into the given map.
 */
final class CallbackAction implements CompleteListener {
    final Object target;
    final int kind;

    CallbackAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void removeFromMap(TaskImpl task) {
        // Only a failed task is passed on; a successful one leaves the target untouched.
        if (task.exception != null) {
            ((TaskCompletionSource) target).trySetException(task.exception);
        }
    }

    /**
     * Groups the rows by the long in column 0, adding a Metadata of columns 1 and 2 to that id's
     * set: rows (7,a,x), (7,b,y), (9,c,z) give 7 with two entries and 9 with one. It returns null.
     */
    Object apply(android.database.Cursor cursor) {
        HashMap map = (HashMap) target;
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            java.util.Set set = (java.util.Set) map.get(id);
            if (set == null) {
                set = new java.util.HashSet();
                map.put(id, set);
            }
            set.add(new Metadata(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }
}

// A cancellation source: its listeners run once when it is cancelled.
class CancelToken {
    final ArrayList<Runnable> cancelListeners = new ArrayList<>();
    boolean cancelled;

    /**
     * A listener added after cancel() runs at once and is also kept in the list.
     */
    void addCancelListener(CancelListener listener) {
        cancelListeners.add(listener);
        if (cancelled) {
            listener.run();
        }
    }

    /**
     * Iterates over a copy, so a listener that adds another listener does not make the loop throw.
     */
    void cancel() {
        cancelled = true;
        for (Runnable listener : new ArrayList<>(cancelListeners)) {
            listener.run();
        }
    }
}

// Cancels the task of a TaskCompletionSource.
final class CancelListener implements Runnable {
    final TaskCompletionSource source;

    CancelListener(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public void run() {
        // Fails the source's task with a CancellationException instead of giving it a result.
        source.trySetException(new CancellationException());
    }
}

/**
 * The cancellation token of a location request: it keeps what to run when the request is
 * cancelled (made with a token, it cancels that token).
 */
class CancellationHolder implements Runnable {
    final CancelToken token;
    final int kind;
    Object cancellation;

    CancellationHolder(CancelToken token, int kind) {
        this.token = token;
        this.kind = kind;
    }

    /**
     * Any object may be stored, but run only runs it when it is a Runnable.
     */
    void setCancellation(Object action) {
        this.cancellation = action;
    }

    @Override
    public void run() {
        // The token is cancelled first, so its listeners run before the stored cancellation; a
        // null token is skipped.
        if (token != null) {
            token.cancel();
        }
        if (cancellation instanceof Runnable) {
            ((Runnable) cancellation).run();
        }
    }
}

// A cancellation that cancels its token and has nothing more to run.
final class CancelAction extends CancellationHolder {
    CancelAction(CancelToken token, int kind) {
        super(token, kind);
    }
}

// The remote cancel token of a location request, reached through its binder.
final class CancelTokenProxy extends CancelToken implements IInterface {
    final BinderProxy proxy;

    CancelTokenProxy(IBinder remote, String descriptor, int code) {
        this.proxy = new BinderProxy(remote, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return proxy.asBinder();
    }

    // Transaction 2 cancels on the remote side.
    @Override
    void cancel() {
        // Local listeners run first; then transaction 2 goes one-way with a parcel holding only
        // the interface token, so cancel does not wait for the remote side.
        super.cancel();
        proxy.transactOneway(proxy.obtainData(), 2);
    }
}

final class CancelTokenStub {
    static final int MARKER = 0;
}

// ---- Binder proxies ----

// A binder client whose calls rethrow a RemoteException as an unchecked RemoteCallException.
class BinderProxy extends BaseProxy {
    BinderProxy(IBinder remote, String descriptor) {
        super(remote, descriptor, 0);
    }

    /**
     * Wraps the checked RemoteException so callers need no throws clause; on success the caller
     * still owns the reply and must recycle it.
     */
    @Override
    Parcel transact(Parcel data, int code) {
        try {
            return super.transact(data, code);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * With FLAG_ONEWAY and a null reply, the call returns without waiting for the remote side; the
     * data parcel is recycled even when the call fails.
     */
    void transactOneway(Parcel data, int code) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        } finally {
            data.recycle();
        }
    }
}

final class LocationServiceProxy extends BinderProxy {
    LocationServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }
}

/**
 * A binder client: data parcels start with the interface token, and replies are checked for a
 * remote exception, which its calls throw.
 */
class BaseProxy implements IInterface {
    final IBinder remote;
    final String descriptor;

    BaseProxy(IBinder remote, String descriptor, int code) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Each call's data parcel must start here, because the receiving stub checks the interface
     * token before it reads any arguments.
     */
    Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * readException rethrows any exception the remote side wrote into the reply. On failure the
     * reply is recycled here, and on success the caller owns it. The data parcel is recycled in
     * every case, so it cannot be reused after the call.
     */
    Parcel transact(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}

final class RemoteCallException extends RuntimeException {
    RemoteCallException(RemoteException cause) {
        super(cause);
    }
}

final class ParcelHelper extends ParcelUtils {
    // A null flag (0) or 1 followed by the object.
    static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}

// ---- Location ----

// A location client on a Google Play services connection.
final class LocationClient {
    final IBinder service;
    final Feature[] features;
    /**
     * Holds one request per listener object; a second request with the same listener replaces the
     * first.
     */
    final HashMap<Object, LocationRequest> registrations = new HashMap<>();

    LocationClient(IBinder service, Feature[] features) {
        this.service = service;
        this.features = features;
    }

    Feature[] getSupportedTasks() {
        return features;
    }

    /**
     * Builds a new proxy over the same binder on each call.
     */
    Object getService() {
        return new LocationServiceProxy(service);
    }

    /**
     * Records the request locally and completes the registration task at once with a null result,
     * making no binder call; setResult throws if that task was already complete.
     */
    void requestLocationUpdates(ActionDispatcher listener, LocationRequest request, TaskCompletionSource registration) {
        registrations.put(listener, request);
        registration.setResult(null);
    }

    /**
     * Behaves like the overload above, for this listener type.
     */
    void requestLocationUpdates(LocationUpdateListener listener, LocationRequest request, TaskCompletionSource registration) {
        registrations.put(listener, request);
        registration.setResult(null);
    }

    /**
     * Removes by key.listener, the same object the request methods use as the map key; an unknown
     * listener is ignored.
     */
    void removeLocationUpdates(ListenerKey key) {
        registrations.remove(key.listener);
    }
}

interface LocationUpdateListener {
}

// The request of a single current location.
final class CurrentLocationRequest implements Parcelable {
    int priority;
    long durationMillis;
    long maxUpdateAgeMillis;
    int granularity;
    boolean bypass;
    int throttleBehavior;
    WorkSource workSource;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The reading side must take the fields in exactly this order; bypass is written as the
        // int 1 or 0.
        parcel.writeLong(maxUpdateAgeMillis);
        parcel.writeInt(granularity);
        parcel.writeInt(priority);
        parcel.writeLong(durationMillis);
        parcel.writeInt(bypass ? 1 : 0);
        parcel.writeParcelable(workSource, flags);
        parcel.writeInt(throttleBehavior);
    }
}

final class LocationRequestBuilder {
    final long intervalMillis;
    final int priority;
    long minUpdateIntervalMillis;
    long durationMillis = Long.MAX_VALUE;
    long maxUpdateAgeMillis;
    int granularity;
    boolean bypass;
    int throttleBehavior;
    boolean waitForAccurateLocation;
    WorkSource workSource;

    LocationRequestBuilder(long intervalMillis, int priority) {
        this.intervalMillis = intervalMillis;
        this.priority = priority;
    }

    LocationRequestBuilder setMaxUpdateAgeMillis(long value) {
        this.maxUpdateAgeMillis = value;
        return this;
    }

    LocationRequestBuilder setGranularity(int value) {
        this.granularity = value;
        return this;
    }

    LocationRequest build() {
        return new LocationRequest(priority, intervalMillis);
    }
}

// The binder a location request reports its status to.
final class StatusCallback extends Binder {
    final TaskCompletionSource source;

    StatusCallback(TaskCompletionSource source) {
        this.source = source;
    }
}

// What the location service reports to: a kind and the status callback.
final class LocationReceiver implements Parcelable {
    final int kind;
    final Object listener;
    final StatusCallback callback;
    final Object pendingIntent;
    final Object tag;

    LocationReceiver(int kind, Object listener, StatusCallback callback, Object pendingIntent, Object tag) {
        this.kind = kind;
        this.listener = listener;
        this.callback = callback;
        this.pendingIntent = pendingIntent;
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only kind and the callback's binder are written, and the callback crosses as a binder
        // reference; listener, pendingIntent and tag stay local.
        parcel.writeInt(kind);
        parcel.writeStrongBinder(callback);
    }
}

final class LocationCallbackWrapper {
    final LocationClient client;
    final TaskCompletionSource source;

    LocationCallbackWrapper(LocationClient client, TaskCompletionSource source) {
        this.client = client;
        this.source = source;
    }
}

// A listener with the key it is registered under.
final class CallbackHolder {
    final Object listener;
    final Object listenerKey;

    CallbackHolder(LocationCallbackWrapper listener) {
        this.listener = listener;
        // The key holds this same listener object, tagged with the type string.
        this.listenerKey = new ListenerKey(listener, "LocationCallback");
    }
}

final class ListenerKey {
    final Object listener;
    final String type;

    ListenerKey(Object listener, String type) {
        this.listener = listener;
        this.type = type;
    }
}

final class RemoveListenerAction implements Runnable {
    final LocationClient client;
    final ListenerKey key;

    RemoveListenerAction(LocationClient client, ListenerKey key) {
        this.client = client;
        this.key = key;
    }

    @Override
    public void run() {
        // Drops the client's registration for the key's listener; running it again changes
        // nothing.
        client.removeLocationUpdates(key);
    }
}

interface HolderSource {
    CallbackHolder getSource();

    void setUnsupported(CallbackHolder holder);

    void finish();
}

final class ArgumentChecks {
    static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * String.format runs only when the check fails, so a passing check does no formatting.
     */
    static void checkArgumentFormat(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }

    /**
     * Returns the value, so the check can wrap an expression inline.
     */
    static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}

// ---- Maps ----

// The remote map fragment.
class MapFragmentDelegate extends BinderProxy {
    MapFragmentDelegate(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }
}

// The local binder handed to the map fragment for one getMapAsync callback.
final class MapReadyCallbackStub extends Binder implements IInterface {
    final OnMapReadyCallback callback;

    MapReadyCallbackStub(OnMapReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}

// Writes the callback stub as ParcelUtils writes any interface.
final class MapParcelHelper extends ParcelUtils {
}

final class MapsBootstrap {
    static boolean initialized;

    /**
     * Synchronized on the class; repeated calls only set the flag again.
     */
    static synchronized void initialize(Activity activity) {
        initialized = true;
    }
}

// Reaches the maps creator of Google Play services, which this device does not have.
final class MapsServices {
    static MapsCreator creator(Activity activity) throws GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(1);
    }
}

final class MapsCreator extends BaseProxy {
    MapsCreator(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.ICreator", 0);
    }

    /**
     * Sends the wrapped activity as a binder in transaction 2 and reads one binder back; a null
     * binder gives a null delegate. A RemoteException from transact reaches the caller unwrapped,
     * and the reply is recycled here.
     */
    MapFragmentDelegate createFragmentDelegate(WrappedObject activity) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeStrongInterface(data, activity);
        Parcel reply = transact(data, 2);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder == null ? null : new MapFragmentDelegate(binder);
    }
}

// ---- Object wrappers ----

interface RemoteHandle extends IInterface {
}

// Wraps a local object so it can cross a binder.
final class WrappedObject extends Binder implements RemoteHandle {
    final Object wrapped;

    WrappedObject(Object wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns null for null. A binder from this process with that interface attached is returned
     * as it is, and any other binder is wrapped in a new WrappedObject.
     */
    static RemoteHandle fromBinder(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
        return local instanceof RemoteHandle ? (RemoteHandle) local : new WrappedObject(binder);
    }
}

class ParcelUtils {
    static void writeStrongInterface(Parcel parcel, IInterface value) {
        // A null interface is written as a null binder, which the reader gets back as null.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}

interface RemoteDelegate extends IInterface {
}

final class RemoteDelegateProxy extends BaseProxy implements RemoteDelegate {
    RemoteDelegateProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.ITileOverlayDelegate", 0);
    }

    /**
     * The reply belongs to the caller, who must recycle it.
     */
    Parcel transactForReply(Parcel data, int code) throws RemoteException {
        return transact(data, code);
    }
}
