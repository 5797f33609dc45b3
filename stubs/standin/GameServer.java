/*
 * Stand-in for the game's own server, which cannot be had. A small HTTP server on loopback that
 * answers the four requests the game makes, in the formats the game parses, from what it was sent:
 *  - puyopuyo_15th.ul (records upload, GET query esubid, mode, ver and the mode's record fields):
 *    keeps each player's best scores per mode and slot and answers CSV "0,<3 or 6 header ints>,..."
 *    with the player's standing (for modes 1-4 per slot: rank, entries, top score, top character;
 *    for mode 0: date, players, own total, own position, cleared rounds, top total). A request the
 *    server cannot take answers code 101 with message lines, as the game shows server errors.
 *    A test's own call to notice() makes it answer a notice instead: a code of 100 or more, message
 *    lines and the address of the notice's page (served at /notice).
 *  - puyopuyo_15th.ranking_master (event start): key=value "code, mode, eid, msg, eurl, err_msg"
 *    for the current weekly event, counted from the server's clock.
 *  - puyopuyo_15th.event_ranking (event score): keeps the sent score for the event and answers
 *    key=value "code, mr, mn, ms, cmr, cmn, rs, rd, mdl, mh, rh, mdc, mdlh, dt, err_msg, eurl"
 *    (a score above 0 is a new entry, so mh, the high-score page with the rank, is 1);
 *    a score for another event than the current one answers code 1 with err_msg.
 *  - puyopuyo_15th.time: JSON {"ret":0,"time":<server clock, epoch ms>}.
 * Any other path answers HTTP 404. The game asks it when the system property puyo15th.server
 * (SubscriptionUrlBuilder.BASE_PROPERTY) holds url().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

public final class GameServer {
    /** The setting that points the game's server addresses at this server. */
    public static final String PROPERTY = "puyo15th.server";

    private static final String[] MODE1_GAMES = {"puyo", "puyo2", "puyof"};
    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;

    private final HttpServer server;
    private final LongSupplier clock;
    /** "mode/slot" -> player id -> {score, character}. */
    private final Map<String, Map<String, int[]>> records = new HashMap<>();
    /** event id -> scores sent for it. */
    private final Map<Integer, List<Integer>> eventScores = new HashMap<>();
    /** The notice that records uploads get instead of standings, or null. */
    private String notice;

    /** A server whose clock is the machine's. */
    public GameServer() throws IOException {
        this(System::currentTimeMillis);
    }

    /** @param clock the server's clock in epoch milliseconds */
    public GameServer(LongSupplier clock) throws IOException {
        this.clock = clock;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A test's own call: records uploads answer this code and lines ('/' between them) from now on. */
    public synchronized void notice(int code, String lines) {
        notice = code + "," + lines + "," + url() + "notice";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String body;
        String type = "text/plain; charset=UTF-8";
        synchronized (this) {
            switch (path) {
                case "/puyopuyo_15th.ul":
                    body = upload(q);
                    break;
                case "/puyopuyo_15th.ranking_master":
                    body = eventStart();
                    break;
                case "/puyopuyo_15th.event_ranking":
                    body = eventScore(q);
                    break;
                case "/puyopuyo_15th.time":
                    body = "{\"ret\":0,\"time\":" + clock.getAsLong() + "}";
                    type = "application/json";
                    break;
                case "/notice":
                    body = "notice";
                    break;
                default:
                    reply(ex, 404, type, "not found");
                    return;
            }
        }
        reply(ex, 200, type, body);
    }

    // ---- records upload

    private String upload(Map<String, String> q) {
        String player = q.get("esubid");
        int mode = parseInt(q.get("mode"), -1);
        if (notice != null) {
            return notice;
        }
        if (player == null || mode < 0 || mode > 4) {
            return "101,受け付けられないデータです/アプリを最新にしてください";
        }
        try {
            if (mode == 0) {
                return challenge(player, q);
            }
            // keep the upload first, so the header and the standings include it
            for (int slot = 0; slot < 3; slot++) {
                String prefix = mode == 1 ? MODE1_GAMES[slot] : null;
                int score = Integer.parseInt(q.get(mode == 1 ? prefix + "sc" : "sc" + slot));
                int chara = Integer.parseInt(q.get(mode == 1 ? prefix + "ch" : "uc" + slot));
                keepBest(mode + "/" + slot, player, score, chara);
            }
            StringBuilder sb = new StringBuilder("0," + today() + "," + countPlayers(mode) + "," + parseInt(q.get("ver"), 0));
            for (int slot = 0; slot < 3; slot++) {
                Map<String, int[]> table = records.get(mode + "/" + slot);
                int own = table.get(player)[0];
                int rank = 1;
                int[] top = table.get(player);
                for (int[] r : table.values()) {
                    if (r[0] > own) {
                        rank++;
                    }
                    if (r[0] > top[0]) {
                        top = r;
                    }
                }
                sb.append(',').append(rank).append(',').append(table.size()).append(',').append(top[0]).append(',').append(top[1]);
            }
            return sb.toString();
        } catch (RuntimeException e) {
            return "101,受け付けられないデータです/アプリを最新にしてください";
        }
    }

    /** Mode 0: 22 rounds "chclN=rank/score"; the total of the cleared rounds' scores is ranked. */
    private String challenge(String player, Map<String, String> q) {
        int total = 0;
        int cleared = 0;
        for (int i = 0; i < 22; i++) {
            String[] v = q.get("chcl" + i).split("/");
            if (Integer.parseInt(v[0]) >= 0) {
                cleared++;
                total += Integer.parseInt(v[1]);
            }
        }
        keepBest("0/0", player, total, cleared);
        Map<String, int[]> table = records.get("0/0");
        int own = table.get(player)[0];
        int position = 1;
        int top = own;
        for (int[] r : table.values()) {
            if (r[0] > own) {
                position++;
            }
            top = Math.max(top, r[0]);
        }
        return "0," + today() + "," + table.size() + "," + own + "," + position + "," + table.get(player)[1] + "," + top;
    }

    private void keepBest(String key, String player, int score, int extra) {
        Map<String, int[]> table = records.computeIfAbsent(key, k -> new HashMap<>());
        int[] old = table.get(player);
        if (old == null || old[0] < score) {
            table.put(player, new int[] {score, extra});
        }
    }

    private int countPlayers(int mode) {
        Map<String, int[]> table = records.get(mode + "/0");
        return table == null ? 0 : table.size();
    }

    private String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(clock.getAsLong()));
    }

    // ---- event ranking

    private int currentEventId() {
        return (int) (clock.getAsLong() / WEEK_MS);
    }

    private String eventStart() {
        int eid = currentEventId();
        return "code=0&mode=" + (eid % 12 + 1) + "&eid=" + eid + "&msg=今週のイベント開催中&eurl=&err_msg=";
    }

    private String eventScore(Map<String, String> q) {
        int eid = parseInt(q.get("eid"), -1);
        int mode = parseInt(q.get("mode"), -1);
        if (eid != currentEventId() || mode != eid % 12 + 1) {
            return "code=1&err_msg=このイベントは終了しました&eurl=";
        }
        int score = parseInt(q.get("score"), 0);
        List<Integer> scores = eventScores.computeIfAbsent(eid, k -> new ArrayList<>());
        if (score > 0) {
            scores.add(score);
        }
        int rank = 0;
        int top = 0;
        if (score > 0) {
            rank = 1;
            for (int s : scores) {
                if (s > score) {
                    rank++;
                }
            }
        }
        for (int s : scores) {
            top = Math.max(top, s);
        }
        int n = scores.size();
        // medal by standing: top tenth gold, top third silver, any entry bronze
        int medal = rank == 0 ? 0 : rank * 10 <= n ? 3 : rank * 3 <= n ? 2 : 1;
        return "code=0&mr=" + rank + "&mn=" + n + "&ms=" + score + "&cmr=" + rank + "&cmn=" + n + "&rs=" + top
                + "&rd=" + (score > 0 && score == top ? 1 : 0) + "&mdl=" + medal + "&mh=" + (score > 0 ? 1 : 0) + "&rh=0&mdc=0&mdlh=0&dt=" + today()
                + "&err_msg=&eurl=";
    }

    // ---- helpers

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
