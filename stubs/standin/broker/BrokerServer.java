/*
 * Stand-in for the signature broker server, on 127.0.0.1: the calls the app makes (transactions of a group, their
 * files and infos, signature initialisation and finish per file, status update, cancellation).
 *
 * Data folder:
 *   <id>.json     one transaction per file, id = file name without ".json":
 *                 {"name":"Contract","requesterName":"ACME","notice":"text or null","status":"CREATED",
 *                  "group":"grp-1","files":["contract.pdf","annex.txt"],
 *                  "filter":"filter.xml","expression":"<Id of an expression of filter.xml>"}
 *                 status (default CREATED), group, notice, filter and expression may be left out.
 *   files/<name>  the input files named in "files" (their ids are f1, f2... in that order).
 *   <filter>      an LPCertFilter document, sent Base64 in localCertificateControl.filter.data.
 * State (statuses, signatures) is kept in memory. Port: system property standin.broker.port (default 8080),
 * page size: standin.broker.pageSize (default 10).
 * Run: java standin.broker.BrokerServer <data folder> [port]
 */
package standin.broker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BrokerServer {

    static final byte[] SHA256_DIGEST_INFO = hex("3031300d060960864801650304020105000420");

    public static class InputFile {
        public final String id, name;
        final byte[] content;
        public byte[] signature;

        InputFile(String id, String name, byte[] content) {
            this.id = id;
            this.name = name;
            this.content = content;
        }
    }

    public static class Transaction {
        public final String id;
        final JsonObject data;
        public final List<InputFile> files = new ArrayList<>();
        public String status;
        public String signaturePageInstanceId;

        Transaction(String id, JsonObject data) {
            this.id = id;
            this.data = data;
            status = data.has("status") ? data.get("status").getAsString() : "CREATED";
        }
    }

    static class LocalSignature {
        final Transaction transaction;
        final InputFile file;
        final X509Certificate signer;
        final byte[] digest;

        LocalSignature(Transaction transaction, InputFile file, X509Certificate signer, byte[] digest) {
            this.transaction = transaction;
            this.file = file;
            this.signer = signer;
            this.digest = digest;
        }
    }

    static class BrokerError extends Exception {
        final int status;

        BrokerError(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    public final Map<String, Transaction> transactions = new LinkedHashMap<>();
    final Map<String, LocalSignature> localSignatures = new LinkedHashMap<>();
    final AtomicInteger counter = new AtomicInteger();
    final int pageSize = Integer.getInteger("standin.broker.pageSize", 10);
    final File dataDir;
    HttpServer server;

    public BrokerServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        File[] jsons = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(jsons);
        for (File json : jsons) {
            Transaction t = new Transaction(json.getName().substring(0, json.getName().length() - 5),
                    JsonParser.parseString(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            JsonArray names = t.data.getAsJsonArray("files");
            for (int i = 0; names != null && i < names.size(); i++) {
                String name = names.get(i).getAsString();
                t.files.add(new InputFile("f" + (i + 1), name, Files.readAllBytes(new File(dataDir, "files/" + name).toPath())));
            }
            transactions.put(t.id, t);
        }
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String status(String transactionId) {
        return transactions.get(transactionId).status;
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String method = exchange.getRequestMethod();
            String[] p = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
            String query = exchange.getRequestURI().getQuery();
            int page = query != null && query.startsWith("pageNumber=") ? Integer.parseInt(query.substring(11)) : 0;
            byte[] in = exchange.getRequestBody().readAllBytes();
            JsonObject request = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                if (method.equals("GET") && p.length == 3 && p[0].equals("transactionGroups") && p[2].equals("transactions")) {
                    body = groupTransactions(p[1], page);
                } else if (p[0].equals("transactions") && p.length >= 2) {
                    Transaction t = transactions.get(p[1]);
                    if (t == null) throw new BrokerError(404, "TransactionNotFound");
                    if (method.equals("PATCH") && p.length == 2) {
                        body = patchTransaction(t, request);
                    } else if (method.equals("GET") && p.length == 3 && p[2].equals("inputFiles")) {
                        body = inputFiles(t, page);
                    } else if (method.equals("POST") && p.length == 5 && p[4].equals("localSignatures")) {
                        body = initializeSignature(t, file(t, p[3]), request);
                    } else if (method.equals("PATCH") && p.length == 6 && p[4].equals("localSignatures")) {
                        body = finishSignature(t, file(t, p[3]), p[5], request);
                    } else throw new BrokerError(404, "NotFound");
                } else throw new BrokerError(404, "NotFound");
            }
        } catch (BrokerError e) {
            status = e.status;
            body = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = error("BadRequest");
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    String groupTransactions(String groupId, int page) throws BrokerError, IOException {
        List<JsonObject> items = new ArrayList<>();
        for (Transaction t : transactions.values()) {
            if (t.data.has("group") && t.data.get("group").getAsString().equals(groupId)) items.add(transactionJson(t));
        }
        if (items.isEmpty()) throw new BrokerError(404, "TransactionGroupNotFound");
        return page(items, page);
    }

    String inputFiles(Transaction t, int page) {
        List<JsonObject> items = new ArrayList<>();
        for (InputFile f : t.files) {
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("transactionId", t.id);
            o.addProperty("name", f.name);
            o.addProperty("size", f.content.length);
            items.add(o);
        }
        return page(items, page);
    }

    String page(List<JsonObject> items, int page) {
        JsonArray array = new JsonArray();
        for (int i = page * pageSize; i < Math.min(items.size(), (page + 1) * pageSize); i++) array.add(items.get(i));
        JsonObject o = new JsonObject();
        o.add("items", array);
        o.addProperty("pageNumber", page);
        o.addProperty("pageSize", pageSize);
        o.addProperty("total", items.size());
        return o.toString();
    }

    /** The transaction infos (signaturePageInstanceId), the status update (FINISHED) and the cancellation (REFUSED). */
    String patchTransaction(Transaction t, JsonObject request) throws BrokerError, IOException {
        if (request.has("status")) {
            String target = request.get("status").getAsString();
            if (target.equals("FINISHED")) {
                if (!t.status.equals("IN_PROGRESS")) throw new BrokerError(409, "TransactionStatusNotInProgress");
                for (InputFile f : t.files) {
                    if (f.signature == null) throw new BrokerError(409, "FileNotSigned");
                }
            } else if (target.equals("REFUSED")) {
                if (!t.status.equals("CREATED") && !t.status.equals("IN_PROGRESS")) throw new BrokerError(409, "TransactionStatusNotInProgress");
            } else throw new BrokerError(400, "InvalidTransactionStatus");
            t.status = target;
        } else {
            if (!t.status.equals("CREATED") && !t.status.equals("IN_PROGRESS")) throw new BrokerError(409, "InvalidTransactionStatus");
            t.status = "IN_PROGRESS";
            if (request.has("signaturePageInstanceId")) t.signaturePageInstanceId = request.get("signaturePageInstanceId").getAsString();
        }
        return transactionJson(t).toString();
    }

    JsonObject transactionJson(Transaction t) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        for (String key : new String[]{"name", "requesterName", "notice"}) {
            if (t.data.has(key)) o.add(key, t.data.get(key));
        }
        o.addProperty("status", t.status);
        JsonObject control = new JsonObject();
        if (t.data.has("filter")) {
            JsonObject filter = new JsonObject();
            filter.addProperty("data", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(dataDir, t.data.get("filter").getAsString()).toPath())));
            if (t.data.has("expression")) filter.add("expression", t.data.get("expression"));
            control.add("filter", filter);
        }
        o.add("localCertificateControl", control);
        return o;
    }

    InputFile file(Transaction t, String fileId) throws BrokerError {
        for (InputFile f : t.files) {
            if (f.id.equals(fileId)) return f;
        }
        throw new BrokerError(404, "FileNotFound");
    }

    /** Signature initialisation of a file: the signer certificate is kept, the SHA-256 digest of the file is returned. */
    String initializeSignature(Transaction t, InputFile f, JsonObject request) throws BrokerError {
        if (!t.status.equals("IN_PROGRESS")) throw new BrokerError(409, "TransactionStatusNotInProgress");
        if (f.signature != null) throw new BrokerError(409, "FileAlreadySigned");
        JsonElement path = request.has("certificatePath") ? request.get("certificatePath") : request.get("certificateChain");
        if (path == null || !path.isJsonArray() || path.getAsJsonArray().size() == 0) throw new BrokerError(400, "CertificatePathIncomplete");
        X509Certificate signer;
        byte[] digest;
        try {
            signer = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(base64(path.getAsJsonArray().get(0).getAsString())));
            signer.checkValidity();
            digest = MessageDigest.getInstance("SHA-256").digest(f.content);
        } catch (Exception e) {
            throw new BrokerError(400, "CertificatePathNotValidated");
        }
        String id = "ls-" + counter.incrementAndGet();
        localSignatures.put(id, new LocalSignature(t, f, signer, digest));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("digestAlgorithm", "SHA256");
        o.addProperty("digestValue", Base64.getEncoder().encodeToString(digest));
        return o.toString();
    }

    /** Signature finish of a file: checks the RSA PKCS#1 v1.5 signature of DigestInfo(SHA-256, digest) against the signer certificate. */
    String finishSignature(Transaction t, InputFile f, String id, JsonObject request) throws BrokerError {
        LocalSignature ls = localSignatures.get(id);
        if (ls == null || ls.file != f || ls.transaction != t) throw new BrokerError(404, "SignatureNotFound");
        if (!t.status.equals("IN_PROGRESS")) throw new BrokerError(409, "TransactionStatusNotInProgress");
        if (f.signature != null) throw new BrokerError(409, "FileAlreadySigned");
        if (!request.has("signatureValue")) throw new BrokerError(400, "InvalidSignature");
        byte[] signatureValue = base64(request.get("signatureValue").getAsString());
        boolean valid;
        try {
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(ls.signer.getPublicKey());
            verifier.update(SHA256_DIGEST_INFO);
            verifier.update(ls.digest);
            valid = verifier.verify(signatureValue);
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) throw new BrokerError(400, "InvalidSignature");
        f.signature = signatureValue;
        localSignatures.remove(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("fileId", f.id);
        o.addProperty("status", "SIGNED");
        return o.toString();
    }

    static String error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", code);
        return o.toString();
    }

    static byte[] base64(String s) {
        return Base64.getMimeDecoder().decode(s.replace('-', '+').replace('_', '/'));
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static void main(String[] args) throws IOException {
        BrokerServer server = new BrokerServer(new File(args[0]));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("standin.broker.port", 8080));
        System.out.println("Broker stand-in on http://127.0.0.1:" + port + "/");
    }
}
