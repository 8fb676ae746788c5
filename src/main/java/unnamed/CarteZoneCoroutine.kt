/*
 * Fetches or confirms the zone at a map position and swaps it into the screen state, then redraws
 * overlays and recentres the camera. On an ApiException it clears the zone circle and shows the
 * message.
 */
package unnamed

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import xyz.m300.app.CarteActivity

internal suspend fun loadCarteZone(activity: CarteActivity, locked: Boolean, position: LatLng, map: GoogleMap) {
    try {
        // locked chooses confirmerZone over getZone.
        val zone = if (locked) activity.api.confirmerZone(position.latitude, position.longitude) else activity.api.getZone(position.latitude, position.longitude)
        activity.zoneInfo = zone
        // Any previous pass is reset because the zone has changed.
        activity.hasPass = false
        activity.zoneCircle?.remove(); activity.zoneCircle = null
        CarteActivity.redrawOverlays(activity)
        activity.updateBanner(null)
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 12f))
    } catch (e: ApiException) {
        activity.zoneCircle?.remove(); activity.zoneCircle = null
        // A "zone_verrouillee" error starts launchTask before the message is shown.
        if (e.code == "zone_verrouillee") activity.launchTask()
        activity.showToast(e.message)
    }
}
