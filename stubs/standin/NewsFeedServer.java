/*
 * Stand-in for the news/ad feed, an outside ad service that cannot be had. A small HTTP server on
 * loopback that answers the news request the app posts (comm/news.php with pcd, gcd and mem) with one
 * news item as the JSON the app parses ({ret, news_id, news_img, url, act}), and serves the item's
 * image, a plain solid-colour PNG, at news_img. The app asks it instead of its own feed address when
 * the system property newsfeed.url holds url().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewsFeedServer {
    /** The setting that points the app's news request at this server. */
    public static final String PROPERTY = "newsfeed.url";

    private final HttpServer server;
    private final String newsId;
    private final String linkUrl;
    private final String action;

    /**
     * @param newsId the item's id (the app remembers each id it has shown)
     * @param linkUrl the page the image button opens ("" for none)
     * @param action "purchase" or "moregames" for those buttons, "" to open linkUrl
     */
    public NewsFeedServer(String newsId, String linkUrl, String action) throws IOException {
        this.newsId = newsId;
        this.linkUrl = linkUrl;
        this.action = action;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/comm/news.php", this::news);
        server.createContext("/img/", this::image);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void news(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
        String mem = form.get("mem");
        if (!"POST".equals(ex.getRequestMethod()) || form.get("pcd") == null || form.get("gcd") == null
                || !("1".equals(mem) || "2".equals(mem))) {
            reply(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject item = new JSONObject();
        try {
            item.put("ret", 0);
            item.put("news_id", newsId);
            item.put("news_img", url() + "/img/" + newsId + ".png");
            item.put("url", linkUrl);
            item.put("act", action);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(ex, 200, "application/json", item.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/img/" + newsId + ".png")) {
            reply(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(ex, 200, "image/png", solidPng(240, 160, 0x1E88E5));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    /** A PNG of one colour (RGB, 8 bits a channel). */
    private static byte[] solidPng(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        raw.writeTo(z);
        z.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[] {8, 2, 0, 0, 0}); // depth 8, colour type RGB
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(png, data.length);
        png.write(t);
        png.write(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
