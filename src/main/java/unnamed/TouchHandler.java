package unnamed;

import android.graphics.Point;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import xyz.m300.app.CarteActivity;
import xyz.m300.app.R;

/**
 * classType selects the behaviour. 0 means target is a CarteActivity, and any other value means
 * target is an au.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final int $classType;
    public final Object $target;

    public TouchHandler(Object target, int classType) {
        this.$classType = classType;
        this.$target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int i = this.$classType;
        Object t = this.$target;
        switch (i) {
            case 0:
                CarteActivity activity = (CarteActivity) t;
                f60.b(event);
                v6 map = activity.map;
                // Returning false leaves the event unconsumed when there is no map or GPS is
                // unavailable.
                if (map == null || !activity.gpsAvailable) return false;
                ((ScaleGestureDetector) activity.lazyUnused.a()).onTouchEvent(event);
                // Masked actions are 0 down, 1 up, 2 move, 3 cancel, 5 extra pointer down and 6
                // extra pointer up.
                switch (event.getActionMasked()) {
                    // Down resets the drag state for the new gesture. In measure mode no marker is
                    // grabbed.
                    case 0:
                        activity.unusedX = event.getX();
                        activity.unusedY = event.getY();
                        activity.unusedFlagX = false;
                        activity.unusedFlagY = false;
                        if (activity.measureMode) {
                            activity.unusedMarker = null;
                        } else {
                            bc0 found = activity.findMarkerAt(event.getX(), event.getY(), false);
                            if (found != null) {
                                Point dot = map.J().n(found.a());
                                f60.d(dot, "toScreenLocation(...)");
                                // This stores the finger-to-marker offset so the marker does not
                                // jump under the finger. For example, finger (120,300) on marker
                                // (100,280) gives offset (20,20), so a later finger at (150,310)
                                // places the marker at (130,290).
                                activity.screenPoint = new Point((int) (event.getX() - dot.x), (int) (event.getY() - dot.y));
                            }
                            activity.unusedMarker = found;
                        }
                        break;

                    case 2:
                        // Movement over 8 dp on either axis turns the gesture into a drag. The
                        // flag stays set until the next down, so a later tap check sees it.
                        if (Math.abs(event.getX() - activity.unusedX) > activity.dpToPx(8) ||
                                Math.abs(event.getY() - activity.unusedY) > activity.dpToPx(8)) {
                            activity.unusedFlagX = true;
                        }
                        // Marker dragging runs unless a second pointer has gone down and two or
                        // more pointers are still present.
                        if (!activity.unusedFlagY || event.getPointerCount() < 2) {
                            if (activity.unusedMarker == null) break;
                            if (!activity.unusedFlagX) break;
                            if (activity.unusedMarker.equals(activity.cursorMarker)) {
                                activity.manualPosition = false;
                                hi cursorCircle = activity.cursorCircle;
                                if (cursorCircle != null) {
                                    cursorCircle.c(false);
                                }
                            }
                            Point newScreenPoint = new Point(
                                    (int) (event.getX() - activity.screenPoint.x),
                                    (int) (event.getY() - activity.screenPoint.y));
                            LatLng fromScreenLocation = map.J().f(newScreenPoint);
                            f60.d(fromScreenLocation, "fromScreenLocation(...)");
                            activity.unusedMarker.e(fromScreenLocation);
                            // The cursor marker only moves its precision circle. Other markers
                            // move their circle only when they carry a Long tag that is found in
                            // pointMarkers.
                            if (activity.unusedMarker.equals(activity.cursorMarker)) {
                                hi precisionCircle = activity.precisionCircle;
                                if (precisionCircle != null) {
                                    precisionCircle.b(fromScreenLocation);
                                }
                                break;
                            }
                            Object b = activity.unusedMarker.b();
                            Long tag = null;
                            if (b instanceof Long) {
                                tag = (Long) b;
                            }
                            if (tag == null) break;
                            long pointId = tag.longValue();
                            MapPoint mapPoint = (MapPoint) activity.pointMarkers.get(pointId);
                            if (mapPoint == null) break;
                            mapPoint.circle.b(fromScreenLocation);
                        } else {
                            oj0 mid = CarteActivity.centroid(event);
                            float currentX = ((Number) mid.b).floatValue();
                            float currentY = ((Number) mid.h).floatValue();
                            // The delta is previous minus current centroid. For example, fingers
                            // moving from x=200 to x=230 give deltaX -30.
                            float deltaX = activity.unusedFloatZ - currentX;
                            float deltaY = activity.unusedFloatA - currentY;
                            // Two-finger pan: build a scroll camera update and apply it to the map.
                            x40 panUpdate;
                            try {
                                y41 factory = cq1.a;
                                st1.h(factory, "CameraUpdateFactory is not initialized");
                                Parcel request = factory.l();
                                request.writeFloat(deltaX);
                                request.writeFloat(deltaY);
                                Parcel reply = factory.k(request, 3);
                                panUpdate = mh0.p(reply.readStrongBinder());
                                reply.recycle();
                                st1.g(panUpdate);
                            } catch (RemoteException e) {
                                // Remote failures are rethrown unchecked as w8.
                                throw new w8(e);
                            }
                            try {
                                y41 mapDelegate = (ci1) map.h;
                                Parcel request = mapDelegate.l();
                                zb1.d(request, panUpdate);
                                mapDelegate.n(request, 4);
                            } catch (RemoteException e) {
                                throw new w8(e);
                            }
                            // Saving the current centroid makes the next move pan only by the new
                            // increment.
                            activity.unusedFloatZ = currentX;
                            activity.unusedFloatA = currentY;
                        }
                        break;

                    // A cancelled drag puts the marker back through snapMarkerToPoint.
                    case 3:
                        if (activity.unusedMarker != null) {
                            activity.snapMarkerToPoint(activity.unusedMarker);
                        }
                        activity.unusedMarker = null;
                        break;

                    // A second finger abandons any marker drag and marks the gesture as
                    // multi-touch until the next down. The pan baseline is reset so the first pan
                    // step does not jump.
                    case 5:
                        if (activity.unusedMarker != null) {
                            activity.snapMarkerToPoint(activity.unusedMarker);
                        }
                        activity.unusedMarker = null;
                        activity.unusedFlagY = true;
                        oj0 pinchMid = CarteActivity.centroid(event);
                        activity.unusedFloatZ = ((Number) pinchMid.b).floatValue();
                        activity.unusedFloatA = ((Number) pinchMid.h).floatValue();
                        break;

                    // Re-basing on the remaining fingers keeps the pan from jumping when one
                    // finger lifts.
                    case 6:
                        oj0 postPinchCenter = CarteActivity.centroid(event);
                        activity.unusedFloatZ = ((Number) postPinchCenter.b).floatValue();
                        activity.unusedFloatA = ((Number) postPinchCenter.h).floatValue();
                        break;

                    // The grabbed marker is cleared first, so every exit below leaves no marker
                    // held.
                    case 1:
                        bc0 marker = activity.unusedMarker;
                        activity.unusedMarker = null;
                        // A gesture that ever had two fingers ends here with no drop and no tap.
                        if (activity.unusedFlagY) {
                            return true;
                        }
                        // For a dropped cursor marker, the precision is cleared and shown as
                        // manual. For other markers, a non-null checkZone result snaps the marker
                        // back and shows a toast, and otherwise the new position is handed to
                        // ComptageFlowCoroutine.
                        if (marker != null && activity.unusedFlagX) {
                            if (marker.equals(activity.cursorMarker)) {
                                activity.precision = null;
                                TextView textView = activity.precisionText;
                                if (textView == null) {
                                    f60.i("texteprecision");
                                    throw null;
                                }
                                textView.setText(activity.getString(R.string.precision_manuelle));
                            } else {
                                Object b = marker.b();
                                Long tag = null;
                                if (b instanceof Long) {
                                    tag = (Long) b;
                                }
                                if (tag != null) {
                                    long compteurId = tag.longValue();
                                    LatLng pos = marker.a();
                                    f60.d(pos, "getPosition(...)");
                                    String blocage = activity.checkZone(pos);
                                    if (blocage != null) {
                                        activity.snapMarkerToPoint(marker);
                                        activity.showToast(blocage);
                                    } else {
                                        LatLng toPos = marker.a();
                                        f60.d(toPos, "getPosition(...)");
                                        up1.a(ns1.a(activity), null, new ComptageFlowCoroutine(activity, compteurId, toPos, null), 3);
                                    }
                                }
                            }
                        } else if (!activity.unusedFlagX) {
                            if (marker == null) {
                                marker = activity.findMarkerAt(event.getX(), event.getY(), true);
                            }
                            if (marker != null) {
                                activity.selectMarker(marker);
                            } else {
                                Point tapPoint = new Point((int) event.getX(), (int) event.getY());
                                LatLng sommetCarre = map.J().f(tapPoint);
                                f60.d(sommetCarre, "fromScreenLocation(...)");
                                activity.onMapClick(sommetCarre);
                            }
                        }
                        break;
                }
                // Every action on the activity path consumes the event.
                return true;

            default:
                au delegate = (au) t;
                // On each up, m is cleared if the previous up was over 300 ms ago or the clock
                // went backwards. t() runs, then m is set and the time stored. For example, ups at
                // 1000 and 1200 ms leave m set during the second t() call.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long timeSinceTouch = System.currentTimeMillis() - delegate.o;
                    if (timeSinceTouch < 0 || timeSinceTouch > 300) {
                        delegate.m = false;
                    }
                    delegate.t();
                    delegate.m = true;
                    delegate.o = System.currentTimeMillis();
                }
                // Returns false so the view still handles the touch.
                return false;
        }
    }
}
