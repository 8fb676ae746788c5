/*
 * Renders a heatmap of weighted points as map tiles. The constructor decodes little-endian float
 * triples (latitude, longitude, value), buckets the points into a 0.02-degree grid and reorders
 * their indices so that each cell's points sit side by side. It also derives five value thresholds
 * from quantiles. getTile walks the grid cells that overlap a tile, draws each point as a small
 * square coloured by its threshold level and returns the result as a PNG. startIndexByCell and
 * cursorByCell are filled together in the constructor and are then only read by getTile.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class HeatmapTileProvider implements TileProvider {
    public static final int[] LEVEL_COLORS = {
            Color.argb(70, 255, 245, 157),
            Color.argb(110, 255, 213, 79),
            Color.argb(140, 255, 152, 0),
            Color.argb(160, 244, 81, 30),
            Color.argb(180, 198, 40, 40),
            Color.argb(200, 120, 0, 30)
    };
    public final float[] latitudes;
    public final float[] longitudes;
    /**
     * Point indices grouped by cell; a cell's points occupy the slice from startIndexByCell up to
     * cursorByCell.
     */
    public final int[] orderedIndices;
    /**
     * Ascending cut-offs; a value's colour level is how many of them it reaches.
     */
    public final float[] thresholds;
    public final float[] values;
    public final HashMap<Long, Integer> startIndexByCell = new HashMap<>();
    /**
     * Starts equal to startIndexByCell and is advanced while points are placed, so after
     * construction it holds each cell's exclusive end offset, which getTile relies on.
     */
    public final HashMap<Long, Integer> cursorByCell = new HashMap<>();

    public HeatmapTileProvider(byte[] data) {
        FloatBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        // Each point takes three floats, and any one or two leftover floats are ignored: 10 floats
        // give 3 points.
        int count = buffer.remaining() / 3;
        this.latitudes = new float[count];
        this.longitudes = new float[count];
        this.values = new float[count];
        // Points are grouped into 0.02-degree cells keyed by row * 100000 + column.
        long[] cellKeys = new long[count];
        HashMap<Long, Integer> cellCounts = new HashMap<>();
        for (int i = 0; i < count; i++) {
            this.latitudes[i] = buffer.get();
            this.longitudes[i] = buffer.get();
            this.values[i] = buffer.get();
            // Example: latitude 10.05 and longitude 20.03 give rows 502 and 1001, so the key is
            // 502 * 100000 + 1001 = 50201001.
            cellKeys[i] = ((long) Math.floor(this.latitudes[i] / 0.02d)) * 100000 + ((long) Math.floor(this.longitudes[i] / 0.02d));
            Long key = Long.valueOf(cellKeys[i]);
            Integer num = cellCounts.get(key);
            cellCounts.put(key, Integer.valueOf((num != null ? num.intValue() : 0) + 1));
        }
        int offset = 0;
        // Cells get consecutive slices in map iteration order: if a cell with 2 points comes
        // first, it takes 0..2 and a following cell with 3 points takes 2..5.
        for (Map.Entry<Long, Integer> entry : cellCounts.entrySet()) {
            long longValue = entry.getKey().longValue();
            int intValue = entry.getValue().intValue();
            this.startIndexByCell.put(Long.valueOf(longValue), Integer.valueOf(offset));
            this.cursorByCell.put(Long.valueOf(longValue), Integer.valueOf(offset));
            offset += intValue;
        }
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            Integer cursor = this.cursorByCell.get(Long.valueOf(cellKeys[i]));
            int position = cursor.intValue();
            indices[position] = i;
            this.cursorByCell.put(Long.valueOf(cellKeys[i]), Integer.valueOf(position + 1));
        }
        this.orderedIndices = indices;
        float[] source = this.values;
        float[] sorted = Arrays.copyOf(source, source.length);
        if (sorted.length > 1) {
            Arrays.sort(sorted);
        }
        float[] levels = new float[5];
        if (!(sorted.length == 0)) {
            float[] quantiles = {0.2f, 0.4f, 0.6f, 0.8f, 0.95f};
            ArrayList arrayList = new ArrayList(5);
            for (int i = 0; i < 5; i++) {
                // The index is truncated: with 11 values, positions 2, 4, 6, 8 and 9 are taken,
                // since 10 * 0.95 is 9.5.
                arrayList.add(Float.valueOf(sorted[(int) ((sorted.length - 1) * quantiles[i])]));
            }
            Iterator it = arrayList.iterator();
            int level = 0;
            while (it.hasNext()) {
                levels[level] = ((Number) it.next()).floatValue();
                level++;
            }
        }
        // With no points, every threshold stays 0.
        this.thresholds = levels;
    }

    public static final double mercatorY(int tileCount, int tileY, double latitude) {
        double radians = Math.toRadians(latitude);
        // Converts latitude to a Mercator pixel row inside tile tileY. Example: latitude 0 at zoom
        // 1 (tileCount 2) in tile 1 gives (0.5 * 2 - 1) * 256 = 0, the tile's top edge.
        return ((1.0d - (Math.log((1.0d / Math.cos(radians)) + Math.tan(radians)) / Math.PI)) / 2.0d * tileCount - tileY) * 256;
    }

    @Override
    public final Tile getTile(int tileX, int tileY, int zoom) {
        // tileCount is the number of tiles along each axis at this zoom.
        int tileCount = 1 << zoom;
        double x = tileX;
        double scale = tileCount;
        double west = x / scale * 360.0d - 180.0d;
        double east = (tileX + 1) / scale * 360.0d - 180.0d;
        // Inverse Mercator turns the tile's top and bottom pixel rows into latitudes.
        double north = Math.toDegrees(Math.atan(Math.sinh((1.0d - ((tileY * 2.0d) / scale)) * Math.PI)));
        double south = Math.toDegrees(Math.atan(Math.sinh((1.0d - (((tileY + 1) * 2.0d) / scale)) * Math.PI)));
        ArrayList ranges = new ArrayList();
        // Bounds are widened by a square's half-size so that points just outside the tile whose
        // squares reach inside are still visited.
        double lat = Math.floor((south - 0.000416667d) / 0.02d) * 0.02d;
        while (lat <= north + 0.000416667d) {
            double lon = Math.floor((west - 0.000416667d) / 0.02d) * 0.02d;
            while (lon <= east + 0.000416667d) {
                // Adding half a cell before flooring keeps accumulated drift, such as 0.04
                // arriving as 0.0399999, from landing in the row below.
                long key = (100000 * ((long) Math.floor((lat + 0.01d) / 0.02d))) + ((long) Math.floor((lon + 0.01d) / 0.02d));
                Integer startIndex = this.startIndexByCell.get(Long.valueOf(key));
                if (startIndex != null) {
                    int intValue = startIndex.intValue();
                    Integer endIndex = this.cursorByCell.get(Long.valueOf(key));
                    // The range excludes its end, matching the exclusive end offset held in
                    // cursorByCell.
                    ranges.add(RangesKt.until(intValue, endIndex.intValue()));
                }
                lon += 0.02d;
            }
            lat += 0.02d;
        }
        if (ranges.isEmpty()) {
            // A tile with no populated cells produces no image at all.
            return TileProvider.NO_TILE;
        }
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        Iterator it = ranges.iterator();
        while (it.hasNext()) {
            IntRange indexRange = (IntRange) it.next();
            int start = indexRange.getFirst();
            // getLast is inclusive, which is why the loop below stops once start equals end.
            int end = indexRange.getLast();
            if (start <= end) {
                while (true) {
                    int point = this.orderedIndices[start];
                    float longitude = this.longitudes[point];
                    // The pixel x is the longitude's fraction of 360 degrees, scaled to tiles,
                    // offset by tileX and multiplied by 256.
                    float right = (float) ((((longitude + 0.000416667d) + 180.0d) / 360.0d * scale - x) * 256.0d);
                    double topLatitude = this.latitudes[point] + 0.000416667d;
                    float left = (float) ((((longitude - 0.000416667d) + 180.0d) / 360.0d * scale - x) * 256.0d);
                    float top = (float) mercatorY(tileCount, tileY, topLatitude);
                    float bottom = (float) mercatorY(tileCount, tileY, this.latitudes[point] - 0.000416667d);
                    // Squares lying wholly outside the 256-pixel tile are skipped.
                    if (!(right < 0.0f) && !(left > 256.0f) && !(bottom < 0.0f) && !(top > 256.0f)) {
                        float value = this.values[point];
                        int level = 0;
                        while (true) {
                            float[] levels = this.thresholds;
                            // Counts the thresholds the value reaches: with thresholds 1 to 5, a
                            // value of 3.5 gets level 3 and a value of 5 or more gets level 5, the
                            // last colour.
                            if (level >= levels.length || !(value >= levels[level])) {
                                break;
                            }
                            level++;
                        }
                        paint.setColor(LEVEL_COLORS[level]);
                        // Each square is at least one pixel wide and tall, so points stay visible
                        // at low zoom.
                        canvas.drawRect(left, top, Math.max(right, left + 1.0f), Math.max(bottom, top + 1.0f), paint);
                    }
                    if (start == end) {
                        break;
                    }
                    start++;
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bitmap is freed once its PNG bytes have been captured.
        bitmap.recycle();
        return new Tile(256, 256, png.toByteArray());
    }
}
