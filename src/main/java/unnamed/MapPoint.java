package unnamed;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

/**
 * Un cercle de la carte : l'enregistrement du serveur, son marqueur et son cercle de précision.
 * Valeur de CarteActivity.pointMarkers, indexée par l'id du cercle.
 */
public final class MapPoint {
    public Cercle cercle;
    public final Marker marker;
    public final Circle circle;

    public MapPoint(Cercle cercle, Marker marker, Circle circle) {
        this.cercle = cercle;
        this.marker = marker;
        this.circle = circle;
    }
}
