/*
 * Routes touch events to one of two targets, chosen by kind. For a CarteActivity it runs a map
 * gesture state machine. DOWN grabs a marker under the finger, MOVE drags it or pans the camera
 * with two fingers, POINTER_DOWN and POINTER_UP switch to multi-touch panning, and UP either drops
 * the dragged marker or treats the gesture as a tap. All gesture state lives in fields of the
 * activity, so the events of one gesture must arrive in order, starting with DOWN. For a
 * DropdownMenuEndIconDelegate it only handles UP, toggling the dropdown and tracking click timing.
 */
package unnamed;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import xyz.m300.app.CarteActivity;
import xyz.m300.app.R;

/**
 * kind selects the behaviour. 0 means target is a CarteActivity, and any other value means target
 * is a DropdownMenuEndIconDelegate.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.kind) {
            case 0:
                CarteActivity activity = (CarteActivity) this.target;
                GoogleMap map = activity.map;
                // Returning false leaves the event unconsumed while the map or GPS is unavailable.
                if (map == null || !activity.gpsAvailable) return false;
                ((ScaleGestureDetector) activity.scaleDetector.getValue()).onTouchEvent(event);
                // The cases are the standard masked action codes: 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL,
                // 5 POINTER_DOWN and 6 POINTER_UP.
                switch (event.getActionMasked()) {
                    case 0:
                        // A new gesture clears dragged and multiTouch, and both stay as set until
                        // the next DOWN.
                        activity.downX = event.getX();
                        activity.downY = event.getY();
                        activity.dragged = false;
                        activity.multiTouch = false;
                        // In measure mode no marker is grabbed, so later moves fall through
                        // without moving anything.
                        if (activity.measureMode) {
                            activity.heldMarker = null;
                        } else {
                            Marker found = activity.findMarkerAt(event.getX(), event.getY(), false);
                            if (found != null) {
                                Point dot = map.getProjection().toScreenLocation(found.getPosition());
                                // Stores the finger's offset from the marker's screen position so
                                // a drag keeps the marker under the same spot. For example, a
                                // finger at (120, 80) over a marker drawn at (100, 60) gives an
                                // offset of (20, 20).
                                activity.screenPoint = new Point((int) (event.getX() - dot.x), (int) (event.getY() - dot.y));
                            }
                            activity.heldMarker = found;
                        }
                        break;

                    case 2:
                        // The gesture becomes a drag once the finger has moved more than 8 dp from
                        // the DOWN point on either axis. Before that, small jitters do not move
                        // the marker.
                        if (Math.abs(event.getX() - activity.downX) > activity.dpToPx(8) ||
                                Math.abs(event.getY() - activity.downY) > activity.dpToPx(8)) {
                            activity.dragged = true;
                        }
                        // This branch is the single-finger path, taken when not in multi-touch or
                        // when fewer than two pointers remain.
                        if (!activity.multiTouch || event.getPointerCount() < 2) {
                            if (activity.heldMarker == null) break;
                            if (!activity.dragged) break;
                            // Dragging the cursor marker switches to a manual position and hides
                            // its precision circle.
                            if (activity.heldMarker.equals(activity.cursorMarker)) {
                                activity.manualPosition = true;
                                Circle cursorCircle = activity.precisionCircle;
                                if (cursorCircle != null) {
                                    cursorCircle.setVisible(false);
                                }
                            }
                            // Subtracts the stored offset, so a finger at (150, 90) with offset
                            // (20, 20) places the marker at screen point (130, 70).
                            Point newScreenPoint = new Point(
                                    (int) (event.getX() - activity.screenPoint.x),
                                    (int) (event.getY() - activity.screenPoint.y));
                            LatLng fromScreenLocation = map.getProjection().fromScreenLocation(newScreenPoint);
                            activity.heldMarker.setPosition(fromScreenLocation);
                            // For the cursor marker only the precision circle follows, and the tag
                            // lookup below is skipped.
                            if (activity.heldMarker.equals(activity.cursorMarker)) {
                                Circle precisionCircle = activity.precisionCircle;
                                if (precisionCircle != null) {
                                    precisionCircle.setCenter(fromScreenLocation);
                                }
                                break;
                            }
                            // Other markers carry a Long id in their tag, and that id keys
                            // pointMarkers. A missing tag or entry just ends the move without
                            // error.
                            Object b = activity.heldMarker.getTag();
                            Long tag = null;
                            if (b instanceof Long) {
                                tag = (Long) b;
                            }
                            if (tag == null) break;
                            long pointId = tag.longValue();
                            MapPoint mapPoint = (MapPoint) activity.pointMarkers.get(pointId);
                            if (mapPoint == null) break;
                            mapPoint.circle.setCenter(fromScreenLocation);
                        } else {
                            Pair<Float, Float> mid = CarteActivity.centroid(event);
                            float currentX = ((Number) mid.getFirst()).floatValue();
                            float currentY = ((Number) mid.getSecond()).floatValue();
                            // The delta is the previous centroid minus the current one, so a move
                            // from (200, 300) to (210, 290) scrolls by (-10, 10). The stored
                            // centroid is then updated so the next move is measured from here.
                            float deltaX = activity.lastCenterX - currentX;
                            float deltaY = activity.lastCenterY - currentY;
                            // Two-finger pan: build a scroll camera update and apply it to the map.
                            map.moveCamera(CameraUpdateFactory.scrollBy(deltaX, deltaY));
                            activity.lastCenterX = currentX;
                            activity.lastCenterY = currentY;
                        }
                        break;

                    case 3:
                        // On cancel the held marker is handed to snapMarkerToPoint and released.
                        if (activity.heldMarker != null) {
                            activity.snapMarkerToPoint(activity.heldMarker);
                        }
                        activity.heldMarker = null;
                        break;

                    case 5:
                        // A second finger ends any marker drag and starts multi-touch panning from
                        // the current centroid of all pointers.
                        if (activity.heldMarker != null) {
                            activity.snapMarkerToPoint(activity.heldMarker);
                        }
                        activity.heldMarker = null;
                        activity.multiTouch = true;
                        Pair<Float, Float> pinchMid = CarteActivity.centroid(event);
                        activity.lastCenterX = ((Number) pinchMid.getFirst()).floatValue();
                        activity.lastCenterY = ((Number) pinchMid.getSecond()).floatValue();
                        break;

                    case 6:
                        // Resets the pan base when a finger lifts, so the next MOVE measures from
                        // the remaining pointers' centroid instead of jumping.
                        Pair<Float, Float> postPinchCenter = CarteActivity.centroid(event);
                        activity.lastCenterX = ((Number) postPinchCenter.getFirst()).floatValue();
                        activity.lastCenterY = ((Number) postPinchCenter.getSecond()).floatValue();
                        break;

                    case 1:
                        Marker marker = activity.heldMarker;
                        activity.heldMarker = null;
                        // A gesture that ever had two fingers ends here with no drop or tap
                        // handling.
                        if (activity.multiTouch) {
                            return true;
                        }
                        // A dragged marker is being dropped. For the cursor, precision is cleared
                        // and the manual-precision label is shown; a precisionText that was never
                        // set throws before the text changes.
                        if (marker != null && activity.dragged) {
                            if (marker.equals(activity.cursorMarker)) {
                                activity.precision = null;
                                TextView textView = activity.precisionText;
                                if (textView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("texteprecision");
                                    throw null;
                                }
                                textView.setText(activity.getString(R.string.precision_manuelle));
                            } else {
                                Object b = marker.getTag();
                                Long tag = null;
                                if (b instanceof Long) {
                                    tag = (Long) b;
                                }
                                if (tag != null) {
                                    long compteurId = tag.longValue();
                                    LatLng pos = marker.getPosition();
                                    // A non-null result from checkZone is a message: the marker
                                    // goes to snapMarkerToPoint and the message is shown.
                                    // Otherwise a coroutine on the activity's lifecycle scope gets
                                    // the marker's id and new position.
                                    String blocage = activity.checkZone(pos);
                                    if (blocage != null) {
                                        activity.snapMarkerToPoint(marker);
                                        activity.showToast(blocage);
                                    } else {
                                        LatLng toPos = marker.getPosition();
                                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ComptageFlowCoroutine(activity, compteurId, toPos));
                                    }
                                }
                            }
                        } else if (!activity.dragged) {
                            if (marker == null) {
                                marker = activity.findMarkerAt(event.getX(), event.getY(), true);
                            }
                            if (marker != null) {
                                activity.selectMarker(marker);
                            } else {
                                Point tapPoint = new Point((int) event.getX(), (int) event.getY());
                                LatLng sommetCarre = map.getProjection().fromScreenLocation(tapPoint);
                                activity.onMapClick(sommetCarre);
                            }
                        }
                        break;
                }
                // The map path consumes every event it reaches once the map and GPS checks pass.
                return true;

            default:
                DropdownMenuEndIconDelegate delegate = (DropdownMenuEndIconDelegate) this.target;
                // On each up, clickPending is cleared if the previous up was over 300 ms ago or the clock
                // went backwards. toggleDropdown() runs, then clickPending is set and the time stored. For example, ups at
                // 1000 and 1200 ms leave clickPending set during the second toggleDropdown() call.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long timeSinceTouch = System.currentTimeMillis() - delegate.lastTouchTime;
                    if (timeSinceTouch < 0 || timeSinceTouch > 300) {
                        delegate.clickPending = false;
                    }
                    delegate.toggleDropdown();
                    delegate.clickPending = true;
                    delegate.lastTouchTime = System.currentTimeMillis();
                }
                // Returning false lets the view's own touch handling still run after the toggle.
                return false;
        }
    }
}
