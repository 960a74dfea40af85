/*
 * Stand-in for the RM (request manager) and EM (evidence manager) servers called by
 * com.tordafen.odisia.android.sgs (every call it makes). One HTTP server on 127.0.0.1 serves both:
 * rmUrl = http://127.0.0.1:{port}/rm/ and emUrl = http://127.0.0.1:{port}/em/. Port: system property
 * standin.sgs.port (0 = any free port); main(dataFolder [port]) runs it alone (default port 8081).
 *
 * Data folder (read once at start; the state is then kept in memory):
 *   clients/{clientId}.properties          redirectUrl=https://client.example/return
 *   requests/{requestId}/request.properties
 *       clientId={clientId}
 *       evidenceId={evidenceId}            the EM's evidence for this request
 *       created={epoch ms}                 optional, default: start time
 *       param.{name}={value}
 *       profile.{profileId}.{key}={value}  e.g. profile.sign.signatureType=pades (or attachment, approval)
 *       document.{docId}={profileId}       the documents, listed in docId order
 *   requests/{requestId}/{docId}/{file}    the parts of each document, in file name order
 * Documents of one request must differ in content (their to-be-signed values must differ).
 */
package standin.sgs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.x509.Time;

import static org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.*;

public class SgsServer {

    static class Fail extends Exception {
        final int status;
        Fail(int status, String code) { super(code); this.status = status; }
    }

    static class Req {
        String id, clientId, status = "created", instanceId, lockedBy;
        long created, updated, lockedUntil;
        int locks;
        final Map<String, String> params = new TreeMap<>();
        final Map<String, Map<String, String>> profiles = new TreeMap<>();
        final Map<String, Doc> docs = new TreeMap<>();
    }

    static class Doc {
        String id, profileId;
        final JsonArray parts = new JsonArray();
        byte[] digest, dtbs, signature;
    }

    static class Evidence {
        String id, requestId;
        byte[] requestHash, signedEvidence;
        X509Certificate signer;
        JsonArray parts;
    }

    final Map<String, Req> requests = new HashMap<>();
    final Map<String, String> clients = new HashMap<>();
    final Map<String, Evidence> evidences = new HashMap<>();
    final byte[] dtbsKey = new byte[32], evidenceKey = new byte[32];
    final HttpServer http;

    public SgsServer(Path data) throws Exception {
        this(data, Integer.getInteger("standin.sgs.port", 0));
    }

    public SgsServer(Path data, int port) throws Exception {
        new SecureRandom().nextBytes(dtbsKey);
        new SecureRandom().nextBytes(evidenceKey);
        load(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("standin.sgs.port", 8081);
        SgsServer s = new SgsServer(Paths.get(args[0]), port);
        System.out.println("standin.sgs: rmUrl " + s.rmUrl() + " emUrl " + s.emUrl());
    }

    public String rmUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/rm/"; }

    public String emUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/em/"; }

    public void stop() { http.stop(0); }

    public synchronized String status(String requestId) { return requests.get(requestId).status; }

    /** Lock calls received for the request, refused ones included. */
    public synchronized int locks(String requestId) { return requests.get(requestId).locks; }

    void load(Path data) throws Exception {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(data.resolve("clients"), "*.properties")) {
            for (Path p : ds) {
                clients.put(p.getFileName().toString().replaceFirst("\\.properties$", ""), props(p).getProperty("redirectUrl"));
            }
        }
        long now = System.currentTimeMillis();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(data.resolve("requests"), Files::isDirectory)) {
            for (Path dir : ds) {
                Properties p = props(dir.resolve("request.properties"));
                Req r = new Req();
                r.id = dir.getFileName().toString();
                r.clientId = p.getProperty("clientId");
                r.created = r.updated = Long.parseLong(p.getProperty("created", String.valueOf(now)));
                for (String k : new TreeSet<>(p.stringPropertyNames())) {
                    String[] s = k.split("\\.", 3);
                    if (s[0].equals("param") && s.length > 1) {
                        r.params.put(k.substring(6), p.getProperty(k));
                    } else if (s[0].equals("profile") && s.length == 3) {
                        r.profiles.computeIfAbsent(s[1], x -> new TreeMap<>()).put(s[2], p.getProperty(k));
                    } else if (s[0].equals("document") && s.length == 2) {
                        r.docs.put(s[1], document(dir.resolve(s[1]), s[1], p.getProperty(k)));
                    }
                }
                requests.put(r.id, r);
                Evidence e = new Evidence();
                e.id = p.getProperty("evidenceId");
                e.requestId = r.id;
                e.requestHash = requestHash(dto(r));
                evidences.put(e.id, e);
            }
        }
    }

    static Properties props(Path p) throws IOException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(p)) {
            props.load(in);
        }
        return props;
    }

    static Doc document(Path dir, String id, String profileId) throws Exception {
        Doc d = new Doc();
        d.id = id;
        d.profileId = profileId;
        MessageDigest all = MessageDigest.getInstance("SHA-256");
        TreeSet<Path> files = new TreeSet<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, Files::isRegularFile)) {
            ds.forEach(files::add);
        }
        for (Path f : files) {
            byte[] content = Files.readAllBytes(f);
            all.update(content);
            String name = f.getFileName().toString();
            String type = URLConnection.guessContentTypeFromName(name);
            JsonObject part = new JsonObject();
            part.addProperty("name", name.replaceFirst("\\.[^.]*$", ""));
            part.addProperty("filename", name);
            part.addProperty("contentType", type != null ? type : "application/octet-stream");
            part.addProperty("profileId", profileId);
            part.addProperty("hash", b64(sha256(content)));
            part.addProperty("size", content.length);
            d.parts.add(part);
        }
        d.digest = all.digest();
        return d;
    }

    void handle(HttpExchange x) throws IOException {
        int status = 200;
        String out;
        try {
            byte[] in = x.getRequestBody().readAllBytes();
            synchronized (this) {
                out = route(x.getRequestMethod(), x.getRequestURI().getPath().split("/"), new String(in, StandardCharsets.UTF_8)).toString();
            }
        } catch (Fail f) {
            status = f.status;
            out = "{\"code\":\"" + f.getMessage() + "\",\"message\":\"" + f.getMessage() + "\"}";
        } catch (Exception e) {
            status = 500;
            out = "{\"code\":\"InternalError\",\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        System.out.println("standin.sgs: " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status + " " + (status == 200 ? "" : out));
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    // p: "", "rm"|"em", "api", "requests"|"clients"|"evidences", {id}, ...
    JsonElement route(String method, String[] p, String body) throws Exception {
        String tail = p.length > 5 ? String.join("/", java.util.Arrays.copyOfRange(p, 5, p.length)) : "";
        if (p.length >= 5 && p[1].equals("rm") && p[2].equals("api") && p[3].equals("requests")) {
            Req r = requests.get(p[4]);
            if (r == null) {
                throw new Fail(404, "RequestNotFound");
            }
            if (method.equals("GET") && tail.equals("documents")) {
                return documents(r);
            }
            if (method.equals("POST") && tail.equals("lock")) {
                r.locks++;
                return lock(r, json(body).get("evidenceId").getAsString());
            }
            if (method.equals("POST") && r.status.equals("finished")) {
                throw new Fail(409, "InvalidRequestStatus");
            }
            if (method.equals("POST") && tail.equals("instanceId")) {
                r.instanceId = json(body).get("instanceId").getAsString();
                r.status = r.status.equals("created") ? "started" : r.status;
                r.updated = System.currentTimeMillis();
                return dto(r);
            }
            if (method.equals("POST") && p.length == 8 && p[5].equals("documents") && p[7].equals("dtbs")) {
                return dtbs(r, p[6], json(body));
            }
            if (method.equals("POST") && tail.equals("finish")) {
                return finish(r, json(body));
            }
        } else if (p.length == 5 && p[1].equals("em") && p[2].equals("api") && p[3].equals("clients") && method.equals("GET")) {
            String redirectUrl = clients.get(p[4]);
            if (redirectUrl == null) {
                throw new Fail(404, "ClientNotFound");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", p[4]);
            o.addProperty("redirectUrl", redirectUrl);
            o.add("pkcs11Modules", new JsonArray());
            return o;
        } else if (p.length == 6 && p[1].equals("em") && p[2].equals("api") && p[3].equals("evidences") && method.equals("POST")) {
            Evidence e = evidences.get(p[4]);
            if (e == null) {
                throw new Fail(404, "EvidenceNotFound");
            }
            if (tail.equals("signerCertificate")) {
                return signerCertificate(e, json(body));
            }
            if (tail.equals("localSigning")) {
                return localSigning(e, json(body));
            }
        }
        throw new Fail(404, "NotFound");
    }

    // The lock: the request stays locked by this evidence for 30 s.
    JsonElement lock(Req r, String evidenceId) throws Fail {
        long now = System.currentTimeMillis();
        if (r.status.equals("finished")) {
            throw new Fail(409, "InvalidRequestStatus");
        }
        if (r.lockedBy != null && !r.lockedBy.equals(evidenceId) && r.lockedUntil > now) {
            throw new Fail(409, "RequestLocked");
        }
        r.lockedBy = evidenceId;
        r.lockedUntil = now + 30_000;
        return new JsonObject();
    }

    // The documents of the request
    JsonElement documents(Req r) {
        JsonArray a = new JsonArray();
        for (Doc d : r.docs.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("requestId", r.id);
            o.addProperty("profileId", d.profileId);
            o.add("linkedDocumentId", null);
            o.addProperty("created", r.created);
            o.add("parts", d.parts);
            a.add(o);
        }
        return a;
    }

    // The data to be signed of a document: DER SignedAttributes (content type, signing time, message digest of the parts, signing certificate v2).
    JsonElement dtbs(Req r, String docId, JsonObject body) throws Exception {
        Doc d = r.docs.get(docId);
        if (d == null) {
            throw new Fail(404, "DocumentNotFound");
        }
        JsonArray chain = body.has("certificateChain") && body.get("certificateChain").isJsonArray() ? body.getAsJsonArray("certificateChain") : null;
        if (chain == null || chain.size() == 0) {
            throw new Fail(400, "NoCertificate");
        }
        X509Certificate cert0 = certificate(chain.get(0));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new Attribute(pkcs_9_at_contentType, new DERSet(data)));
        v.add(new Attribute(pkcs_9_at_signingTime, new DERSet(new Time(new Date()))));
        v.add(new Attribute(pkcs_9_at_messageDigest, new DERSet(new DEROctetString(d.digest))));
        // SigningCertificateV2 { certs { ESSCertIDv2 { certHash (SHA-256, the default) } } }
        v.add(new Attribute(id_aa_signingCertificateV2,
                new DERSet(new DERSequence(new DERSequence(new DERSequence(new DEROctetString(sha256(cert0.getEncoded()))))))));
        d.dtbs = new DERSet(v).getEncoded(ASN1Encoding.DER);
        JsonObject dto = new JsonObject();
        dto.addProperty("value", b64(d.dtbs));
        dto.addProperty("hmac", b64(hmac(dtbsKey, d.dtbs)));
        JsonArray a = new JsonArray();
        a.add(dto);
        JsonObject o = new JsonObject();
        o.add("dtbs", a);
        return o;
    }

    // The finish: the signed evidence
    JsonElement finish(Req r, JsonObject body) throws Exception {
        byte[] signedEvidence = bytes(body.get("signedEvidence"));
        byte[] mac = bytes(body.get("signedEvidenceHmac"));
        if (signedEvidence == null || mac == null || !MessageDigest.isEqual(mac, hmac(evidenceKey, signedEvidence))) {
            throw new Fail(400, "InvalidHmac");
        }
        JsonObject ev = json(new String(signedEvidence, StandardCharsets.UTF_8));
        if (!ev.get("requestHash").getAsString().equals(b64(requestHash(dto(r))))) {
            throw new Fail(400, "RequestHashNotConsistent");
        }
        Map<String, byte[]> signatures = new HashMap<>();
        for (JsonElement s : ev.getAsJsonArray("signatures")) {
            signatures.put(s.getAsJsonObject().get("value").getAsString(), bytes(s.getAsJsonObject().get("signature")));
        }
        for (Doc d : r.docs.values()) {
            String type = r.profiles.getOrDefault(d.profileId, Map.of()).get("signatureType");
            if (!"attachment".equals(type) && !"approval".equals(type)) {
                if (d.dtbs == null || !signatures.containsKey(b64(d.dtbs))) {
                    throw new Fail(400, "MissingDtbs");
                }
                d.signature = signatures.get(b64(d.dtbs));
            }
        }
        r.status = "finished";
        r.lockedBy = null;
        r.updated = System.currentTimeMillis();
        return dto(r);
    }

    // The signer certificate of the evidence
    JsonElement signerCertificate(Evidence e, JsonObject body) throws Exception {
        if (e.signedEvidence != null) {
            throw new Fail(409, "InvalidEvidenceState");
        }
        JsonArray chain = body.has("certificateChain") && body.get("certificateChain").isJsonArray() ? body.getAsJsonArray("certificateChain") : null;
        if (chain == null || chain.size() == 0) {
            throw new Fail(400, "CertificateChainEmpty");
        }
        JsonObject request;
        JsonArray parts = new JsonArray();
        try {
            request = json(new String(bytes(body.get("requestJson")), StandardCharsets.UTF_8));
            if (body.has("partsJson")) {
                for (JsonElement part : body.getAsJsonArray("partsJson")) {
                    parts.add(json(new String(bytes(part), StandardCharsets.UTF_8)));
                }
            }
        } catch (Exception ex) {
            throw new Fail(400, "InvalidJson");
        }
        if (!MessageDigest.isEqual(requestHash(request), e.requestHash)) {
            throw new Fail(400, "RequestHashNotConsistent");
        }
        e.signer = certificate(chain.get(0));
        e.parts = parts;
        JsonObject o = new JsonObject();
        o.add("certificateChain", chain);
        return o;
    }

    // The local signing of the evidence
    JsonElement localSigning(Evidence e, JsonObject body) throws Exception {
        if (e.signer == null || e.signedEvidence != null) {
            throw new Fail(409, "InvalidEvidenceState");
        }
        JsonArray values = body.has("signedDtbsValues") ? body.getAsJsonArray("signedDtbsValues") : new JsonArray();
        if (values.size() == 0) {
            throw new Fail(400, "MissingDtbs");
        }
        JsonArray signatures = new JsonArray();
        for (JsonElement el : values) {
            JsonObject s = el.getAsJsonObject();
            byte[] value = bytes(s.get("value")), mac = bytes(s.get("hmac")), signature = bytes(s.get("signature"));
            if (value == null || mac == null || !MessageDigest.isEqual(mac, hmac(dtbsKey, value))) {
                throw new Fail(400, "InvalidHmac");
            }
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(e.signer.getPublicKey());
            verifier.update(value);
            boolean valid;
            try {
                valid = signature != null && verifier.verify(signature);
            } catch (java.security.SignatureException ex) {
                valid = false;
            }
            if (!valid) {
                throw new Fail(400, "InvalidSignature");
            }
            JsonObject pair = new JsonObject();
            pair.addProperty("value", b64(value));
            pair.addProperty("signature", b64(signature));
            signatures.add(pair);
        }
        JsonObject ev = new JsonObject();
        ev.addProperty("evidenceId", e.id);
        ev.addProperty("requestHash", b64(e.requestHash));
        ev.add("parts", e.parts);
        ev.addProperty("signerCertificate", b64(e.signer.getEncoded()));
        ev.add("signatures", signatures);
        ev.addProperty("signed", System.currentTimeMillis());
        e.signedEvidence = ev.toString().getBytes(StandardCharsets.UTF_8);
        JsonObject o = new JsonObject();
        o.addProperty("signedEvidence", b64(e.signedEvidence));
        o.addProperty("signedEvidenceHmac", b64(hmac(evidenceKey, e.signedEvidence)));
        return o;
    }

    // RequestDto with epoch-ms dates
    static JsonObject dto(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("clientId", r.clientId);
        JsonObject params = new JsonObject();
        r.params.forEach(params::addProperty);
        o.add("params", params);
        JsonObject profiles = new JsonObject();
        r.profiles.forEach((k, v) -> {
            JsonObject profile = new JsonObject();
            v.forEach(profile::addProperty);
            profiles.add(k, profile);
        });
        o.add("profiles", profiles);
        o.addProperty("status", r.status);
        o.addProperty("instanceId", r.instanceId);
        o.addProperty("created", r.created);
        o.addProperty("updated", r.updated);
        return o;
    }

    // SHA-256 of the hashable part of a RequestDto (clientId, params, profiles, created), keys sorted.
    static byte[] requestHash(JsonObject request) throws Exception {
        JsonObject h = new JsonObject();
        for (String k : new String[] {"clientId", "params", "profiles", "created"}) {
            h.add(k, sorted(request.get(k)));
        }
        return sha256(h.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JsonElement sorted(JsonElement e) {
        if (e == null || !e.isJsonObject()) {
            return e;
        }
        JsonObject o = new JsonObject();
        new TreeMap<>(e.getAsJsonObject().asMap()).forEach((k, v) -> o.add(k, sorted(v)));
        return o;
    }

    static JsonObject json(String s) throws Fail {
        try {
            return JsonParser.parseString(s).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "InvalidJson");
        }
    }

    static X509Certificate certificate(JsonElement b64) throws Fail {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bytes(b64)));
        } catch (Exception e) {
            throw new Fail(400, "InvalidCertificate");
        }
    }

    // Standard Base64; URL-safe and unpadded input is accepted too.
    static byte[] bytes(JsonElement e) throws Fail {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(e.getAsString().replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
        } catch (RuntimeException ex) {
            throw new Fail(400, "InvalidJson");
        }
    }

    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    static byte[] sha256(byte[] b) throws Exception { return MessageDigest.getInstance("SHA-256").digest(b); }

    static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
