/*
 * Sends the trimmed name, note and type of a selected map point to the API. It replaces the
 * point's cercle with the server's version and refreshes the marker icon from it.
 */
package unnamed

import android.widget.EditText
import org.json.JSONObject
import xyz.m300.app.CarteActivity
import xyz.m300.app.CarteActivity.typeIcon

suspend fun CarteActivity.saveNote(
    nameField: EditText,
    noteField: EditText,
    type: String,
    selection: MapPoint
) {
    try {
        val data = JSONObject()
            .put("nom", nameField.text.toString().trim())
            .put("note", noteField.text.toString().trim())
            .put("type", type)
        selection.cercle = api.updateCercle(selection.cercle.id, data)
        selection.marker.setIcon(typeIcon(selection.cercle.type))
    } catch (e: ApiException) {
        // The marker keeps its old icon because setIcon was skipped.
        handleError(e)
    }
}
