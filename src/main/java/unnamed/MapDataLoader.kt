/*
 * Sends a circle request for a position, optional distance and query through the activity's API,
 * then shows the result on the map and reloads the current user's data.
 */
package unnamed

import com.google.android.gms.maps.model.LatLng
import xyz.m300.app.CarteActivity

class MapDataLoader(
    private val activity: CarteActivity,
    private val position: LatLng,
    private val distance: Double?,
    private val query: String
) {
    suspend fun load() {
        try {
            val api = activity.api
            val result = api.createCercle(
                activity.pointType,
                position.latitude,
                position.longitude,
                distance,
                query
            )

            CarteActivity.addPointMarker(activity, result)

            activity.refreshLayers()

            val me = activity.api.getMe()
            activity.zoneInfo = me

            activity.updateBanner(null)
        } catch (e: ApiException) {
            // Any ApiException from any step lands here; steps already done, such as an added
            // marker, are not undone.
            CarteActivity.handleError(activity, e)
        }
    }

}
