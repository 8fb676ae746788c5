/*
 * Loads population data for a map position and zoom. It reads a per-position file in filesDir when
 * one exists; otherwise it fetches the data through the API on the IO dispatcher and writes it
 * there. The bytes are decoded into a HeatmapTileProvider on the Default dispatcher and shown as a
 * tile overlay. The habitants button is re-enabled and synced whatever the outcome.
 */
package unnamed

import android.widget.CompoundButton
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlayOptions
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xyz.m300.app.CarteActivity
import xyz.m300.app.R

class PopulationLoader(
    private val activity: CarteActivity,
    private val position: LatLng,
    private val zoom: Double,
    private val listener: CompoundButton.OnCheckedChangeListener?
) {
    suspend fun load() {
        // Latitude and longitude are kept to four decimals and zoom to none, so 48.85661, 2.35222
        // at zoom 12.4 gives population2026_48.8566_2.3522_12.bin, and nearby calls share one
        // file.
        val cacheFile = File(
            activity.filesDir,
            "population2026_%.4f_%.4f_%.0f.bin".format(position.latitude, position.longitude, zoom)
        )

        try {
            val bytes = if (cacheFile.exists()) {
                // Read from cache
                cacheFile.readBytes()
            } else {
                // Fetch through the API
                Toast.makeText(activity, R.string.habitants_chargement, Toast.LENGTH_SHORT).show()
                activity.filesDir.listFiles(CacheFileFilter(0))?.forEach { f ->
                    f.delete()
                }

                // Free accounts, or calls with no listener, send the position; otherwise the
                // coordinates are left null.
                val data = if (activity.isFreeAccount() || listener == null) {
                    // Query around the given position
                    withContext(Dispatchers.IO) {
                        fetchPopulation(position.latitude, position.longitude, activity.api)
                    }
                } else {
                    // Query without coordinates
                    withContext(Dispatchers.IO) {
                        fetchPopulation(null, null, activity.api)
                    }
                }

                // Save to cache
                cacheFile.writeBytes(data)
                data
            }

            // Decode on background thread
            val tileProvider = withContext(Dispatchers.Default) {
                HeatmapTileProvider(bytes)
            }

            // Add tile overlay
            activity.zoneBorder = activity.map?.addTileOverlay(
                TileOverlayOptions()
                    .tileProvider(tileProvider)
                    .zIndex(-3f)
                    .fadeIn(false)
            )

            activity.showHabitants = true

        } catch (e: ApiException) {
            activity.showToast(e.message)
        } finally {
            // Always restore UI state
            activity.boutonHabitants.isEnabled = true
            // On an ApiException showHabitants is never set here, so the button returns to the
            // state it had before.
            activity.boutonHabitants.isChecked = activity.showHabitants
            activity.updateBanner(null)
        }
    }
}
