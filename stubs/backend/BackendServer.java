// Stands in for the app's backend server: accounts, sessions, zones, circles, counting, population, avis d'absence.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

/** Serveur HTTP local (127.0.0.1) qui répond à l'API de l'application ; l'état vit en mémoire. */
public final class BackendServer {
    static final String CGU_VERSION = "2026-10-01";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter FR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final List<String> MODES = List.of("simple", "armoire", "par_produit");
    static final List<String> PHARMACIE = List.of("nom", "prenom_titulaire", "nom_titulaire", "adresse",
            "email_ammps", "email_conseil_regional", "emails_copies");
    /** Zones interdites : cercles {nom, lat, lng, rayon m} et polygones {nom, lat1, lng1, lat2, lng2, ...}. */
    static final Object[][] ZONES = {
            {"cercle", "Aéroport Paris-Charles-de-Gaulle", 49.0097, 2.5479, 3000.0},
            {"cercle", "Aéroport Paris-Orly", 48.7262, 2.3652, 2500.0},
            {"polygone", "Aéroport Lyon-Saint-Exupéry", 45.740, 5.060, 45.740, 5.110, 45.705, 5.110, 45.705, 5.060}};

    static final class Fail extends RuntimeException {
        final int status; final String code;
        Fail(int status, String message, String code) { super(message); this.status = status; this.code = code; }
    }

    record Raw(String type, byte[] bytes) { }

    static final class Account {
        long id; String sub, nom, email;
        LocalDateTime finDemo, finAbonnement;
        final int limite = 50;
        boolean zoneConfirmee, comptageActif = true;
        Double zoneLat, zoneLng;
        JSONObject pharmacie;
        final Map<Long, JSONObject> cercles = new LinkedHashMap<>(), comptages = new LinkedHashMap<>(),
                remplacants = new LinkedHashMap<>(), avis = new LinkedHashMap<>(), statuts = new HashMap<>();
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(BackendServer::daemon);
    private final ScheduledExecutorService worker = Executors.newScheduledThreadPool(2, BackendServer::daemon);
    private final Map<String, Account> accounts = new HashMap<>(), sessions = new HashMap<>();
    private long nextId = 1;
    private int publishedVersion = 1;
    private List<float[]> population;

    /** A pass bought for this account, outside the app: only a test's own call does this. */
    public synchronized void grantPass(String email, int days) {
        for (Account a : accounts.values()) if (a.email.equals(email)) {
            a.finAbonnement = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).plusDays(days);
            a.zoneConfirmee = false;
        }
    }

    /** Counting turned on or off for this account (home's counting tile); only a test's own call does this. */
    public synchronized void setCountingEnabled(String email, boolean enabled) {
        for (Account a : accounts.values()) if (a.email.equals(email)) a.comptageActif = enabled;
    }

    /** A newer version of the app published in the store; only a test's own call does this. */
    public synchronized void publishVersion(int versionCode) {
        publishedVersion = versionCode;
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api"; }

    public void stop() {
        http.stop(0);
        worker.shutdownNow();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8300);
        System.out.println(server.url());
        new CountDownLatch(1).await();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    }

    static String now() { return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(ISO); }

    /** Texte d'un champ, "" s'il est absent ou null. */
    static String str(JSONObject json, String key) { return json == null || json.isNull(key) ? "" : json.optString(key).trim(); }

    static double num(JSONObject json, String key) {
        if (json.isNull(key) || Double.isNaN(json.optDouble(key))) throw new Fail(400, "Champ « " + key + " » manquant ou invalide.", "donnees_invalides");
        return json.optDouble(key);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null && method.equals("POST")) method = override.toUpperCase();
        String path = ex.getRequestURI().getPath().substring(4);
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        int status = 200;
        Object result;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            result = route(method, path, query(ex.getRequestURI().getRawQuery()), body, ex);
        } catch (Fail f) {
            status = f.status;
            result = error(path, f.getMessage(), f.code);
        } catch (org.json.JSONException e) {
            status = 400;
            result = error(path, "Requête invalide : " + e.getMessage(), "donnees_invalides");
        } catch (Exception e) {
            status = 500;
            result = error(path, "Erreur interne : " + e, null);
        }
        Raw raw = result instanceof Raw r ? r
                : new Raw("application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(status, raw.bytes().length == 0 ? -1 : raw.bytes().length);
        try (var out = ex.getResponseBody()) { out.write(raw.bytes()); }
    }

    private static JSONObject error(String path, String message, String code) {
        Map<String, Object> json = new LinkedHashMap<>(Map.of("erreur", message));
        if (code != null) json.put("code", code);
        if (path.startsWith("/avis-absence")) json.put("detail", message);
        return new JSONObject(json);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private static JSONObject json(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private Object route(String method, String path, Map<String, String> q, byte[] body, HttpExchange ex) throws Exception {
        List<Long> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (part.matches("\\d{1,18}")) { ids.add(Long.parseLong(part)); part = "{}"; }
            key.append('/').append(part);
        }
        String route = key.toString();
        if (route.equals("POST /comptages")) return upload(account(ex), body, ex.getRequestHeaders().getFirst("Content-Type"));
        if (route.equals("GET /population")) { account(ex); return population(q); }
        synchronized (this) {
            Object result = locked(route, method, path, ids, body, ex);
            // Serialised under the lock: the counting thread changes comptages in place.
            return result instanceof Raw ? result : result.toString();
        }
    }

    private Object locked(String route, String method, String path, List<Long> ids, byte[] body, HttpExchange ex) throws Exception {
        if (route.equals("POST /connexion/google")) return connexion(json(body));
        // The version the store publishes, read by the app's update check.
        if (route.equals("GET /version")) return new JSONObject().put("version_code", publishedVersion);
        // The pass is bought outside the app; this stand-in takes no payment: the page says so, nothing changes.
        if (route.equals("GET /pass")) return new Raw("text/html; charset=utf-8", ("<p>Achat du pass zone : le paiement "
                + "n'est pas disponible sur ce serveur de test. Aucun achat n'a été fait.</p>").getBytes(StandardCharsets.UTF_8));
        Account a = account(ex);
        long id = ids.isEmpty() ? 0 : ids.get(0);
        switch (route) {
            case "GET /moi": return compte(a);
            case "DELETE /moi":
                accounts.remove(a.sub);
                sessions.values().removeIf(s -> s == a);
                return new JSONObject().put("statut", "supprime");
            case "POST /deconnexion":
                sessions.remove(token(ex));
                return new JSONObject();
            case "POST /zone": case "POST /zone/confirmer": return zone(a, json(body), route.endsWith("confirmer"));
            case "GET /zones-interdites": return zonesInterdites();
            case "GET /cercles": return new JSONArray(a.cercles.values());
            case "POST /cercles": return createCercle(a, json(body));
            case "PATCH /cercles/{}": return updateCercle(a, id, json(body));
            case "DELETE /cercles/{}":
                if (a.cercles.remove(id) == null) throw new Fail(404, "Cercle introuvable.", "introuvable");
                return new JSONObject();
            case "GET /comptages": {
                List<JSONObject> list = new ArrayList<>(a.comptages.values());
                Collections.reverse(list);
                return new JSONArray(list);
            }
            case "GET /comptages/{}": return find(a.comptages, id, "Comptage");
            case "GET /avis-absence/ma-pharmacie": return pharmacie(a);
            case "PUT /avis-absence/ma-pharmacie": return updatePharmacie(a, json(body));
            case "GET /avis-absence/remplacants": return new JSONArray(a.remplacants.values());
            case "POST /avis-absence/remplacants": return saveRemplacant(a, new JSONObject().put("id", 0), json(body), true);
            case "GET /avis-absence/remplacants/{}": return find(a.remplacants, id, "Remplaçant");
            case "PUT /avis-absence/remplacants/{}": return saveRemplacant(a, find(a.remplacants, id, "Remplaçant"), json(body), false);
            case "DELETE /avis-absence/remplacants/{}":
                if (a.remplacants.remove(id) == null) throw new Fail(404, "Remplaçant introuvable.", "introuvable");
                return new JSONObject().put("statut", "supprime");
            case "POST /avis-absence/generer": return generer(a, json(body));
            case "GET /avis-absence/{}/pdf/{}": {
                JSONObject avis = find(a.avis, id, "Avis");
                int copie = ids.get(1).intValue();
                if (copie != 1 && copie != 2) throw new Fail(404, "PDF introuvable.", "introuvable");
                return new Raw("application/pdf", BackendWork.pdf(avis, pharmacie(a), remplacantOf(a, avis), copie));
            }
            case "GET /avis-absence/{}/plan-envoi": return planEnvoi(a, find(a.avis, id, "Avis"));
            case "POST /avis-absence/{}/statuts": return statuts(a, find(a.avis, id, "Avis"), json(body));
            case "GET /avis-absence/{}/statuts":
                find(a.avis, id, "Avis");
                return a.statuts.getOrDefault(id, new JSONObject().put("id", id).put("statuts", new JSONArray()));
            default: throw new Fail(404, "Route inconnue : " + method + " " + path, "introuvable");
        }
    }

    private static JSONObject find(Map<Long, JSONObject> map, long id, String what) {
        JSONObject found = map.get(id);
        if (found == null) throw new Fail(404, what + " introuvable.", "introuvable");
        return found;
    }

    // ---- Comptes et sessions

    private static String token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return null;
        String[] parts = header.trim().split("\\s+", 2);
        return parts.length == 2 && (parts[0].equalsIgnoreCase("Bearer") || parts[0].equalsIgnoreCase("Token")) ? parts[1] : null;
    }

    private synchronized Account account(HttpExchange ex) {
        String token = token(ex);
        Account a = token == null ? null : sessions.get(token);
        if (a == null) throw new Fail(401, "Session absente ou expirée. Reconnectez-vous.", null);
        return a;
    }

    private JSONObject connexion(JSONObject body) throws Exception {
        JSONObject claims;
        try {
            String[] parts = str(body, "id_token").split("\\.");
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (str(claims, "sub").isEmpty()) throw new IllegalArgumentException("sub");
        } catch (Exception e) {
            throw new Fail(401, "Jeton Google invalide.", "jeton_google");
        }
        String iss = str(claims, "iss");
        if (!iss.equals("https://accounts.google.com") && !iss.equals("accounts.google.com"))
            throw new Fail(401, "Jeton Google refusé : émetteur inconnu.", "jeton_google");
        if (!claims.has("exp") || claims.optLong("exp") <= Instant.now().getEpochSecond())
            throw new Fail(401, "Jeton Google expiré.", "jeton_google");
        if (str(body, "cgu_version").compareTo(CGU_VERSION) < 0)
            throw new Fail(403, "Veuillez accepter les conditions générales d'utilisation en vigueur.", "cgu_requises");
        Account a = accounts.get(str(claims, "sub"));
        if (a == null) {
            a = new Account();
            a.id = nextId++;
            a.sub = str(claims, "sub");
            a.finDemo = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).plusDays(30);
            accounts.put(a.sub, a);
        }
        a.email = str(claims, "email");
        a.nom = !str(claims, "name").isEmpty() ? str(claims, "name") : a.email;
        String jeton = UUID.randomUUID().toString().replace("-", "");
        sessions.put(jeton, a);
        return new JSONObject().put("jeton", jeton).put("compte", compte(a));
    }

    private JSONObject compte(Account a) throws Exception {
        LocalDateTime now = LocalDateTime.now();
        String statut = a.finAbonnement != null && a.finAbonnement.isAfter(now) ? "abonne" : a.finDemo.isAfter(now) ? "demo" : "expire";
        JSONObject zone = a.zoneLat == null ? null : new JSONObject().put("centre_lat", a.zoneLat)
                .put("centre_lng", a.zoneLng).put("rayon_m", 10000.0);
        return new JSONObject().put("id", a.id).put("nom", a.nom).put("email", a.email).put("statut", statut)
                .put("fin_abonnement", a.finAbonnement == null ? JSONObject.NULL : a.finAbonnement.format(ISO))
                .put("fin_demo", a.finDemo.format(ISO))
                .put("limite_cercles", a.limite).put("nb_cercles", a.cercles.size())
                .put("quota_zone", JSONObject.NULL).put("comptage_actif", a.comptageActif)
                .put("pass_zone_requis", a.zoneConfirmee && statut.equals("expire"))
                .put("zone", zone == null ? JSONObject.NULL : zone);
    }

    // ---- Zones et cercles

    private JSONObject zone(Account a, JSONObject body, boolean confirmer) throws Exception {
        if (a.zoneConfirmee)
            throw new Fail(409, "Votre zone de travail est déjà confirmée : un pass zone est nécessaire pour la changer.", "zone_verrouillee");
        a.zoneLat = num(body, "latitude");
        a.zoneLng = num(body, "longitude");
        a.zoneConfirmee = confirmer;
        return compte(a);
    }

    private static JSONArray zonesInterdites() throws Exception {
        JSONArray array = new JSONArray();
        for (Object[] z : ZONES) {
            JSONObject json = new JSONObject().put("forme", z[0]).put("nom", z[1]);
            if (z[0].equals("cercle")) json.put("centre_lat", z[2]).put("centre_lng", z[3]).put("rayon_m", z[4]);
            else {
                JSONArray points = new JSONArray();
                for (int i = 2; i + 1 < z.length; i += 2) points.put(new JSONArray().put(z[i]).put(z[i + 1]));
                json.put("points", points);
            }
            array.put(json);
        }
        return array;
    }

    /** Nom de la zone interdite qui contient le point, ou null. */
    static String zoneInterdite(double lat, double lng) {
        for (Object[] z : ZONES) {
            if (z[0].equals("cercle")) {
                double la1 = Math.toRadians(lat), la2 = Math.toRadians((Double) z[2]);
                double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2)
                        * Math.pow(Math.sin(Math.toRadians((Double) z[3] - lng) / 2), 2);
                if (2 * 6371000 * Math.asin(Math.sqrt(h)) <= (Double) z[4]) return (String) z[1];
            } else {
                boolean inside = false;
                for (int i = 2, j = z.length - 2; i < z.length; j = i, i += 2) {
                    double yi = (Double) z[i], xi = (Double) z[i + 1], yj = (Double) z[j], xj = (Double) z[j + 1];
                    if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside;
                }
                if (inside) return (String) z[1];
            }
        }
        return null;
    }

    private static void checkPosition(double lat, double lng) {
        String zone = zoneInterdite(lat, lng);
        if (zone != null) throw new Fail(422, "Emplacement refusé : il se trouve dans une zone interdite (" + zone + ").", "zone_interdite");
    }

    private static String type(JSONObject body) {
        String type = str(body, "type");
        if (!type.equals("en_cours") && !type.equals("existante"))
            throw new Fail(400, "Type de cercle inconnu : « " + type + " ».", "donnees_invalides");
        return type;
    }

    private JSONObject createCercle(Account a, JSONObject body) throws Exception {
        if (a.cercles.size() >= a.limite)
            throw new Fail(403, "Limite de " + a.limite + " cercles atteinte.", "limite_atteinte");
        double lat = num(body, "latitude"), lng = num(body, "longitude");
        String type = body.has("type") ? type(body) : "en_cours";
        checkPosition(lat, lng);
        JSONObject cercle = new JSONObject().put("id", nextId++).put("type", type).put("latitude", lat).put("longitude", lng)
                .put("precision_m", body.isNull("precision_m") ? JSONObject.NULL : num(body, "precision_m"))
                .put("nom", str(body, "nom")).put("note", str(body, "note"));
        a.cercles.put(cercle.getLong("id"), cercle);
        return cercle;
    }

    private JSONObject updateCercle(Account a, long id, JSONObject body) throws Exception {
        JSONObject cercle = find(a.cercles, id, "Cercle");
        double lat = body.has("latitude") ? num(body, "latitude") : cercle.getDouble("latitude");
        double lng = body.has("longitude") ? num(body, "longitude") : cercle.getDouble("longitude");
        if (body.has("latitude") || body.has("longitude")) checkPosition(lat, lng);
        String type = body.has("type") ? type(body) : cercle.getString("type");
        cercle.put("latitude", lat).put("longitude", lng).put("type", type);
        if (body.has("precision_m")) cercle.put("precision_m", body.isNull("precision_m") ? JSONObject.NULL : num(body, "precision_m"));
        for (String key : List.of("nom", "note")) if (body.has(key)) cercle.put(key, str(body, key));
        return cercle;
    }

    // ---- Comptage

    private JSONObject upload(Account a, byte[] body, String contentType) throws Exception {
        Map<String, byte[]> parts = BackendWork.multipart(body, contentType);
        String mode = parts.containsKey("mode") ? new String(parts.get("mode"), StandardCharsets.UTF_8).trim() : "simple";
        if (!MODES.contains(mode)) throw new Fail(400, "Mode de comptage inconnu : « " + mode + " ».", "mode_invalide");
        byte[] photo = parts.get("photo");
        if (photo == null || photo.length == 0) throw new Fail(400, "Photo absente.", "photo_absente");
        JSONObject comptage;
        synchronized (this) {
            comptage = new JSONObject().put("id", nextId++).put("mode", mode).put("statut", "attente").put("cree_le", now());
            a.comptages.put(comptage.getLong("id"), comptage);
        }
        JSONObject reply = new JSONObject(comptage.toString());
        worker.schedule(() -> analyse(comptage, mode, photo), 300, TimeUnit.MILLISECONDS);
        return reply;
    }

    private void analyse(JSONObject comptage, String mode, byte[] photo) {
        try {
            synchronized (this) { comptage.put("statut", "en_cours"); }
            JSONObject resultat = null;
            String erreur = null;
            try {
                resultat = BackendWork.count(photo, mode);
            } catch (Exception e) {
                erreur = "Analyse impossible : " + e.getMessage();
            }
            Thread.sleep(700);
            synchronized (this) {
                if (resultat != null) comptage.put("statut", "termine").put("resultat", resultat);
                else comptage.put("statut", "erreur").put("erreur", erreur);
            }
        } catch (Exception e) {
            // Interrompu par stop() : le comptage reste en cours.
        }
    }

    // ---- Population

    private Raw population(Map<String, String> q) throws IOException {
        List<float[]> points = population();
        Double lat = null, lng = null;
        try {
            if (q.containsKey("lat") && q.containsKey("lng")) { lat = Double.parseDouble(q.get("lat")); lng = Double.parseDouble(q.get("lng")); }
        } catch (NumberFormatException e) {
            throw new Fail(400, "Paramètres lat/lng invalides.", "donnees_invalides");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            ByteBuffer buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            for (float[] p : points) {
                if (lat != null && (Math.abs(p[0] - lat) > 0.5 || Math.abs(p[1] - lng) > 0.5)) continue;
                buffer.clear();
                out.write(buffer.putFloat(p[0]).putFloat(p[1]).putFloat(p[2]).array());
            }
        }
        return new Raw("application/octet-stream", bytes.toByteArray());
    }

    /** Points "lat,lng,valeur" du fichier population.csv (ressource du paquet, ou stubs/backend/ du projet). */
    private synchronized List<float[]> population() throws IOException {
        if (population != null) return population;
        String text;
        try (InputStream in = BackendServer.class.getResourceAsStream("population.csv")) {
            Path file = Path.of("stubs/backend/population.csv");
            if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            else if (Files.exists(file)) text = Files.readString(file);
            else throw new Fail(503, "Données de population absentes du serveur.", "population_absente");
        }
        List<float[]> points = new ArrayList<>();
        for (String line : text.split("\n")) {
            String[] f = line.trim().split(",");
            if (f.length == 3 && !line.startsWith("#"))
                points.add(new float[]{Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2])});
        }
        return population = points;
    }

    // ---- Avis d'absence

    private JSONObject pharmacie(Account a) throws Exception {
        if (a.pharmacie == null) {
            a.pharmacie = new JSONObject().put("id", a.id);
            for (String key : PHARMACIE) a.pharmacie.put(key, key.equals("emails_copies") ? new JSONArray() : "");
        }
        return a.pharmacie;
    }

    private JSONObject updatePharmacie(Account a, JSONObject body) throws Exception {
        JSONObject pharmacie = pharmacie(a);
        for (String key : PHARMACIE) {
            if (!body.has(key)) continue;
            if (!key.equals("emails_copies")) { pharmacie.put(key, str(body, key)); continue; }
            JSONArray emails = new JSONArray();
            Object value = body.get(key);
            if (value instanceof JSONArray list) for (int i = 0; i < list.length(); i++) addEmail(emails, list.optString(i));
            else for (String email : str(body, key).split("[,;\\s]+")) addEmail(emails, email);
            pharmacie.put(key, emails);
        }
        return pharmacie;
    }

    private static void addEmail(JSONArray emails, String email) {
        if (!email.isBlank()) emails.put(email.trim());
    }

    private JSONObject saveRemplacant(Account a, JSONObject stored, JSONObject body, boolean creation) throws Exception {
        JSONObject remplacant = new JSONObject(stored.toString());
        for (String key : List.of("prenom", "nom", "email"))
            if (creation || body.has(key)) remplacant.put(key, str(body, key));
        if (str(remplacant, "nom").isEmpty()) throw new Fail(400, "Le nom du remplaçant est obligatoire.", "donnees_invalides");
        if (creation) remplacant.put("id", nextId++);
        a.remplacants.put(remplacant.getLong("id"), remplacant);
        return remplacant;
    }

    private static JSONObject remplacantOf(Account a, JSONObject avis) {
        return avis.isNull("remplacant_id") ? null : a.remplacants.get(avis.optLong("remplacant_id"));
    }

    private JSONObject generer(Account a, JSONObject body) throws Exception {
        LocalDate debut, fin;
        try {
            debut = LocalDate.parse(str(body, "date_debut"));
            fin = LocalDate.parse(str(body, "date_fin"));
        } catch (Exception e) {
            throw new Fail(400, "Dates de début et de fin obligatoires (AAAA-MM-JJ).", "donnees_invalides");
        }
        if (fin.isBefore(debut)) throw new Fail(400, "La date de fin précède la date de début.", "donnees_invalides");
        Object remplacant = JSONObject.NULL;
        if (body.optLong("remplacant_id") != 0) {
            remplacant = find(a.remplacants, body.optLong("remplacant_id"), "Remplaçant").getLong("id");
        }
        JSONObject avis = new JSONObject().put("id", nextId++).put("remplacant_id", remplacant)
                .put("date_debut", debut.toString()).put("date_fin", fin.toString()).put("motif", str(body, "motif"))
                .put("cree_le", now());
        a.avis.put(avis.getLong("id"), avis);
        return avis;
    }

    private JSONObject planEnvoi(Account a, JSONObject avis) throws Exception {
        JSONObject ph = pharmacie(a), r = remplacantOf(a, avis);
        long id = avis.getLong("id");
        String titulaire = (str(ph, "prenom_titulaire") + " " + str(ph, "nom_titulaire")).trim();
        String periode = "du " + LocalDate.parse(avis.getString("date_debut")).format(FR)
                + " au " + LocalDate.parse(avis.getString("date_fin")).format(FR);
        String remplace = r == null ? "" : ", remplacé(e) par " + (str(r, "prenom") + " " + str(r, "nom")).trim();
        String sujet = "Avis d'absence — " + str(ph, "nom") + " — " + periode;
        String texte = "l'avis d'absence de " + titulaire + ", pharmacien titulaire de l'officine « " + str(ph, "nom") + " »"
                + ", " + periode + " inclus" + remplace + ".\nMotif : " + str(avis, "motif");
        String corps = "Madame, Monsieur,\n\nVeuillez trouver ci-joint " + texte + "\n\nCordialement,\n" + titulaire;
        JSONArray officiels = new JSONArray();
        String[][] copies = {{"email_ammps", "avis_absence_ammps_"}, {"email_conseil_regional", "avis_absence_conseil_regional_"}};
        for (int n = 1; n <= 2; n++) {
            String email = str(ph, copies[n - 1][0]);
            officiels.put(new JSONObject().put("numero", n).put("etat", email.isEmpty() ? "sans_adresse" : "a_envoyer")
                    .put("destinataire", email.isEmpty() ? JSONObject.NULL : email).put("sujet", sujet).put("corps", corps)
                    .put("nom_fichier", copies[n - 1][1] + id + ".pdf"));
        }
        Set<String> destinataires = new LinkedHashSet<>();
        JSONArray emails = ph.optJSONArray("emails_copies");
        for (int i = 0; emails != null && i < emails.length(); i++) destinataires.add(emails.getString(i));
        if (r != null && !str(r, "email").isEmpty()) destinataires.add(str(r, "email"));
        return new JSONObject().put("officiels", officiels).put("copies", new JSONObject()
                .put("destinataires", new JSONArray(destinataires)).put("sujet", "Copie : " + sujet)
                .put("corps", "Bonjour,\n\nPour information, voici " + texte + "\n\nCordialement,\n" + titulaire));
    }

    private JSONObject statuts(Account a, JSONObject avis, JSONObject body) throws Exception {
        JSONArray resultats = body.optJSONArray("resultats");
        if (resultats == null) throw new Fail(400, "Champ « resultats » manquant.", "donnees_invalides");
        JSONArray statuts = new JSONArray();
        for (int i = 0; i < resultats.length(); i++) {
            JSONObject r = resultats.getJSONObject(i);
            statuts.put(new JSONObject().put("numero", r.getInt("numero")).put("ok", r.getBoolean("ok"))
                    .put("erreur", r.isNull("erreur") ? JSONObject.NULL : r.getString("erreur")).put("le", now()));
        }
        JSONObject result = new JSONObject().put("id", avis.getLong("id")).put("statuts", statuts);
        a.statuts.put(avis.getLong("id"), result);
        return result;
    }
}
