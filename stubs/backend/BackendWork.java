// Stands in for the app's backend server: its counting of products on a photo, multipart reading and avis PDFs.
package backend;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.*;
import static backend.BackendServer.str;

import org.json.JSONArray;
import org.json.JSONObject;

/** Travaux du serveur : champs multipart, comptage des taches sombres d'une photo, PDF des avis. */
final class BackendWork {
    /** Centres des cadres « cachet et signature » des PDF (points PDF, origine en bas à gauche, A4). */
    static final float[] TITULAIRE = {150f, 200f}, REMPLACANT = {445f, 200f};
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private BackendWork() { }

    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> fields = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return fields;
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may open the body without the leading CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 2);
            if (next < 0) break;
            Matcher name = NAME.matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
            if (name.find()) fields.put(name.group(1), Arrays.copyOfRange(body, Math.min(headEnd + 4, next), next));
            pos = next + 2;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Compte les taches sombres de l'image : luminance, seuil d'Otsu (au plus 128), composantes
     * 4-connexes, les miettes écartées. Les agents sont les parts selon le mode.
     */
    static JSONObject count(byte[] photo, String mode) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null) throw new IOException("image illisible (JPEG ou PNG attendu).");
        int step = Math.max(1, (int) Math.ceil(Math.max(image.getWidth(), image.getHeight()) / 800.0));
        int w = image.getWidth() / step, h = image.getHeight() / step;
        int[] lum = new int[w * h], histogram = new int[256];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int rgb = image.getRGB(x * step, y * step);
            int l = (299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000;
            lum[y * w + x] = l;
            histogram[l]++;
        }
        int threshold = Math.min(otsu(histogram, w * h), 128);
        int[] label = new int[w * h], stack = new int[w * h];
        int minArea = Math.max(4, w * h / 20000);
        List<int[]> blobs = new ArrayList<>();   // {surface, ligne du centre}
        for (int start = 0; start < w * h; start++) {
            if (label[start] != 0 || lum[start] > threshold) continue;
            int top = 0, area = 0;
            long sumY = 0;
            stack[top++] = start;
            label[start] = 1;
            while (top > 0) {
                int p = stack[--top], x = p % w, y = p / w;
                area++;
                sumY += y;
                int[] around = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int n : around) if (n >= 0 && label[n] == 0 && lum[n] <= threshold) { label[n] = 1; stack[top++] = n; }
            }
            if (area >= minArea) blobs.add(new int[]{area, (int) (sumY / area)});
        }
        int[] parts;
        String[] names;
        switch (mode) {
            case "armoire" -> {
                names = new String[]{"Étagère 1", "Étagère 2", "Étagère 3"};
                parts = new int[3];
                for (int[] b : blobs) parts[Math.min(2, b[1] * 3 / h)]++;
            }
            case "par_produit" -> {
                names = new String[]{"Petits", "Moyens", "Grands"};
                parts = new int[3];
                int[] areas = blobs.stream().mapToInt(b -> b[0]).sorted().toArray();
                int median = areas.length == 0 ? 0 : areas[areas.length / 2];
                for (int area : areas) parts[area * 2 < median ? 0 : area > median * 2 ? 2 : 1]++;
            }
            default -> {
                names = new String[]{"Produits"};
                parts = new int[]{blobs.size()};
            }
        }
        JSONArray agents = new JSONArray();
        for (int i = 0; i < parts.length; i++)
            agents.put(new JSONObject().put("id_agent", i + 1).put("libelle", names[i]).put("total", parts[i]));
        return new JSONObject().put("total_visibles", blobs.size()).put("agents", agents);
    }

    /** Seuil d'Otsu : dernier niveau de la classe sombre (0 pour une image unie). */
    private static int otsu(int[] histogram, int total) {
        double sum = 0, sumDark = 0, best = -1;
        for (int i = 0; i < 256; i++) sum += (double) i * histogram[i];
        int dark = 0, threshold = 0;
        for (int i = 0; i < 256; i++) {
            dark += histogram[i];
            if (dark == 0) continue;
            if (dark == total) break;
            sumDark += (double) i * histogram[i];
            double meanDark = sumDark / dark, meanLight = (sum - sumDark) / (total - dark);
            double between = (double) dark * (total - dark) * (meanDark - meanLight) * (meanDark - meanLight);
            if (between > best) { best = between; threshold = i; }
        }
        return threshold;
    }

    /** Avis d'absence sur une page A4 : exemplaire 1 pour l'AMMPS, 2 pour le Conseil régional. */
    static byte[] pdf(JSONObject avis, JSONObject pharmacie, JSONObject remplacant, int copie) throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            PDFont regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDFont bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            String titulaire = (str(pharmacie, "prenom_titulaire") + " " + str(pharmacie, "nom_titulaire")).trim();
            String remplace = remplacant == null ? "Aucun remplaçant désigné." : ("Remplacement assuré par " + str(remplacant,
                    "prenom") + " " + str(remplacant, "nom") + " " + str(remplacant, "email").replaceAll("(.+)", "($1)")).trim() + ".";
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                float y = write(content, bold, 16, 780, "AVIS D'ABSENCE DU PHARMACIEN TITULAIRE");
                y = write(content, regular, 11, y - 4, copie == 1 ? "Exemplaire 1 — destiné à l'AMMPS"
                        : "Exemplaire 2 — destiné au Conseil régional de l'Ordre des pharmaciens");
                y = write(content, bold, 12, y - 20, str(pharmacie, "nom"));
                y = write(content, regular, 11, y, str(pharmacie, "adresse"));
                y = write(content, regular, 11, y - 20, "Je soussigné(e) " + titulaire + ", pharmacien titulaire de l'officine « "
                        + str(pharmacie, "nom") + " », informe de mon absence du " + fr(avis, "date_debut") + " au "
                        + fr(avis, "date_fin") + " inclus.");
                y = write(content, regular, 11, y - 8, "Motif : " + str(avis, "motif"));
                y = write(content, regular, 11, y - 8, remplace);
                write(content, regular, 11, y - 20, "Fait le " + fr(avis, "cree_le") + ". Avis n° " + avis.getLong("id") + ".");
                for (float[] centre : new float[][]{TITULAIRE, REMPLACANT}) {
                    content.addRect(centre[0] - 85, centre[1] - 75, 170, 150);
                    content.stroke();
                    text(content, regular, 9, centre[0] - 80, centre[1] + 80, centre == TITULAIRE
                            ? "Cachet et signature du titulaire" : "Cachet et signature du remplaçant");
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static String fr(JSONObject avis, String key) {
        return LocalDate.parse(str(avis, key).substring(0, 10)).format(BackendServer.FR);
    }

    /** Écrit un paragraphe coupé à la largeur de la page ; rend la ligne suivante. */
    private static float write(PDPageContentStream content, PDFont font, float size, float y, String paragraph) throws IOException {
        StringBuilder line = new StringBuilder();
        for (String word : safe(font, paragraph).split(" ")) {
            if (line.length() > 0 && font.getStringWidth(line + " " + word) / 1000 * size > 495) {
                text(content, font, size, 50, y, line.toString());
                y -= size * 1.4f;
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        text(content, font, size, 50, y, line.toString());
        return y - size * 1.4f;
    }

    private static void text(PDPageContentStream content, PDFont font, float size, float x, float y, String text) throws IOException {
        content.beginText();
        content.setFont(font, size);
        content.newLineAtOffset(x, y);
        content.showText(text);
        content.endText();
    }

    /** Remplace par « ? » les caractères que la police standard ne sait pas coder. */
    private static String safe(PDFont font, String text) {
        StringBuilder out = new StringBuilder();
        text.replaceAll("\\s+", " ").codePoints().forEach(c -> {
            String s = new String(Character.toChars(c));
            try {
                font.encode(s);
                out.append(s);
            } catch (IllegalArgumentException | IOException e) {
                out.append('?');
            }
        });
        return out.toString();
    }
}
