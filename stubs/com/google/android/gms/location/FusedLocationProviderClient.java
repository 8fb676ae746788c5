// Stands in for fused location (com.google.android.gms.location.FusedLocationProviderClient): answers from
// android.location.LocationManager, the newest last known location of the GPS, network and fused providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The task completes at once, with null when no provider knows a location (or access is refused). */
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        if (token != null && token.isCancellationRequested()) return Tasks.forCanceled();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException | IllegalArgumentException refused) {
                // A provider without permission or unknown to the device gives nothing.
            }
        }
        return Tasks.forResult(best);
    }
}
