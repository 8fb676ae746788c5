/*
 * Handles account actions and a one-shot GPS lookup for CarteActivity. deleteAccount and logout
 * call the API, then move to the login screen. locateGps asks the location client for a single
 * balanced-power fix and checks the point against the zone. If the point is accepted, it starts
 * loading map data around it.
 */
package unnamed

import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import xyz.m300.app.CarteActivity
import xyz.m300.app.R

suspend fun CarteActivity.deleteAccount() {
    try {
        api.deleteAccount()
        // Reached only when deletion did not throw; an ApiException is shown as a toast instead.
        goToLogin()
    } catch (e: ApiException) {
        showToast(e.message)
    }
}

suspend fun CarteActivity.logout() {
    // There is no try here, so an exception propagates to the caller and goToLogin is not reached.
    api.logout()
    goToLogin()
}

suspend fun CarteActivity.locateGps() {
    try {
        val location = locationClient.getCurrentLocation(
            CurrentLocationRequest.Builder().setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY).build(),
            null // cancellationToken
        ).await()

        if (location == null) showToast(getString(R.string.gps_indisponible))
        else {
            val point = LatLng(location.latitude, location.longitude)
            // A non-null result is a message to show, and the return skips loading while the
            // finally block still runs.
            checkZone(point)?.let {
                showToast(it)
                return
            }
            // Loading runs in its own coroutine, so this function returns and re-enables the
            // button without waiting for it.
            lifecycleScope.launch { MapDataLoader(this@locateGps, point, location.accuracy.toDouble(), "").load() }
        }
    } finally {
        // Runs on every path, including the early return and exceptions.
        boutonGps.isEnabled = true
    }
}
