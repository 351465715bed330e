// Stand-in for the app's server: its static files (/assets/..., the images the card names) and the
// object store the app uploads receipt and feedback media to. The store answers the S3 client's
// path-style requests, PUT and GET /s3/{bucket}/{key}, for the bucket and access key on the card.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Objects;

final class StaticFiles {

    private final State state;
    private final Path assets;

    StaticFiles(State state, Path assets) {
        this.state = state;
        this.assets = assets.toAbsolutePath().normalize();
    }

    void register(ReplacementServer s) {
        // The JDK server writes the header name ETag as "Etag", and the S3 client reads it by its exact
        // name, so after an upload it finds no checksum to compare and fails. The client's own switch
        // turns that comparison off in this JVM, where tests and the device stand-in run the app.
        System.setProperty("com.amazonaws.services.s3.disableGetObjectMD5Validation", "true");
        s.on("GET", "/assets/**", this::asset);
        s.on("PUT", "/s3/*/**", this::putObject);
        s.on("GET", "/s3/*/**", this::getObject);
    }

    private Exchange.Reply asset(Exchange x) throws IOException {
        Path file = assets.resolve(x.args.get(0)).normalize();
        if (!file.startsWith(assets) || !Files.isRegularFile(file)) throw Exchange.fail(404, Exchange.one("error", "No such file."));
        String type = Objects.requireNonNullElse(Files.probeContentType(file), "application/octet-stream");
        return new Exchange.Reply(200, type, Files.readAllBytes(file));
    }

    private Exchange.Reply putObject(Exchange x) {
        checkBucket(x);
        String auth = x.http.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.contains(state.cardText("aws_access_key_id")))
            throw s3Error(403, "InvalidAccessKeyId", "The access key is not known.");
        String contentSha = x.http.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = x.http.getRequestHeaders().getFirst("Content-Encoding");
        boolean chunked = (contentSha != null && contentSha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
        State.Upload upload = new State.Upload(chunked ? dechunk(x.body) : x.body, x.http.getRequestHeaders().getFirst("Content-Type"));
        state.uploads.put(x.args.get(0) + "/" + x.args.get(1), upload);
        Exchange.Reply reply = new Exchange.Reply(200, "application/xml", new byte[0]);
        reply.headers.put("ETag", etag(upload.bytes));
        return reply;
    }

    private Exchange.Reply getObject(Exchange x) {
        checkBucket(x);
        State.Upload upload = state.uploads.get(x.args.get(0) + "/" + x.args.get(1));
        if (upload == null) throw s3Error(404, "NoSuchKey", "The specified key does not exist.");
        String type = x.p("response-content-type");
        Exchange.Reply reply = new Exchange.Reply(200, type != null ? type : upload.type, upload.bytes);
        reply.headers.put("ETag", etag(upload.bytes));
        return reply;
    }

    private void checkBucket(Exchange x) {
        if (!x.args.get(0).equals(state.cardText("aws_bucket_name")))
            throw s3Error(404, "NoSuchBucket", "The specified bucket does not exist.");
    }

    private static Exchange.Reply s3Error(int status, String code, String text) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + text + "</Message></Error>";
        return new Exchange.Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The payload of an aws-chunked body: "size-in-hex;chunk-signature=...\r\n" data "\r\n", to a size of 0. */
    private static byte[] dechunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int eol = i;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            int size = Integer.parseInt(new String(body, i, eol - i, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] bytes) {
        try {
            return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
