/*
 * Sends one of five locally stored record sets to a ranking server, then applies the reply or
 * exposes it. start(mode) builds a query URL from GameContext.ruleA through ruleE and hands it to
 * GameContext.configStore; the caller then calls poll repeatedly until getState leaves 1. If the
 * first comma field of the reply is below 100, the reply is written back into the current mode's
 * store and the state becomes 3. Otherwise the reply is exposed through getRankingData, getMessage
 * and getRank with state 2, which is also the state after any failure.
 */
package jp.calvotor.puyo15th.ranking2;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.version.VersionInfo;
import jp.calvotor.puyo15th.net.crypto.CryptoUtil;
import jp.calvotor.puyo15th.net.subscription.SubscriptionUrlBuilder;

public final class RankingConnection
{
    private static final String URL_ACT = "./puyopuyo_15th.ul?";
    /**
     * The reply's second field split on "/"; it is null after reset, so it stays null after a
     * write-back or a failed request.
     */
    private String[] rankingData;
    private String message;
    /**
     * 0 before the first start, 1 while a request is pending, 2 after a ranking reply, an error or
     * a non-200 response, and 3 after a write-back.
     */
    private int state;
    /**
     * Selects both the query builder used by buildUrl and the store that poll writes into: 0
     * ruleA, 1 ruleB, 2 ruleC, 3 ruleD, 4 ruleE.
     */
    private int mode;
    /**
     * Parsed from the reply's first field. It is 0 until the first reply is handled, and reset
     * sets it to 32767.
     */
    private int rank;
    /**
     * Set by start and cleared by poll once the store is no longer busy, so a second start is
     * refused until the previous request completes.
     */
    private boolean started;
    private static final String[] gameIds = new String[] { "puyo", "puyo2", "puyof" };
    /**
     * A 200 reply is parsed only while this is false; start clears it.
     */
    private boolean finished;
    
    public RankingConnection() {
        super();
        this.mode = 0;
    }
    
    /**
     * Runs before a reply is parsed and after a failed request, so the getters don't return data
     * from an earlier call.
     */
    private void reset() {
        this.rankingData = null;
        this.message = null;
        this.rank = 32767;
    }
    
    private String buildUrl() {
        final VersionInfo systemContext = GameContext.soundManager;
        // The server's address comes from the setting that SubscriptionUrlBuilder reads.
        String s = SubscriptionUrlBuilder.resolve(URL_ACT);
        // Example for mode 2: the base followed by "esubid=<title>&mode=2&ver=110", then
        // "&uc0=…&sc0=…" and so on for the three slots.
        s = s + "esubid=" + GameContext.sessionData.getTitle() + "&" + "mode=" + this.mode + "&" + "ver=" + "110";
        switch (this.mode) {
            case 0: {
                final StringBuilder sb = new StringBuilder();
                sb.append(s);
                sb.append(buildChallengeQuery());
                s = sb.toString();
                break;
            }
            case 1: {
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(s);
                sb2.append(buildTokoQuery());
                s = sb2.toString();
                break;
            }
            case 2: {
                final StringBuilder sb3 = new StringBuilder();
                sb3.append(s);
                sb3.append(buildTokotaiQuery());
                s = sb3.toString();
                break;
            }
            case 3: {
                final StringBuilder sb4 = new StringBuilder();
                sb4.append(s);
                sb4.append(buildTokofeaQuery());
                s = sb4.toString();
                break;
            }
            case 4: {
                final StringBuilder sb5 = new StringBuilder();
                sb5.append(s);
                sb5.append(buildTokonazoQuery());
                s = sb5.toString();
                break;
            }
            default: {
                // A mode outside 0–4 discards the base as well, so the whole URL is an empty
                // string.
                s = "";
                break;
            }
        }
        return s;
    }
    
    /**
     * Emits 22 parameters, chcl0 to chcl21, each as rank/score. Parameter i reads ruleA at index
     * CharacterData.shuffleB[i], so the order on the wire follows that table. Example: rank 3 and
     * score 15 at that index give "&chcl0=3/15".
     */
    private static String buildChallengeQuery() {
        String s = "";
        for (int i = 0; i < 22; ++i) {
            final int n = CharacterData.shuffleB[i];
            s = s + "&chcl" + i + "=" + GameContext.ruleA.getRank(n) + "/" + GameContext.ruleA.getScore(n);
        }
        return s;
    }
    
    /**
     * For each of the three gameIds, emits five parameters named with that prefix, such as
     * "&puyoch=…&puyosc=…&puyorl=…&puyomc=…&puyotm=…". The ch value maps ruleB's rank through
     * CharacterData.shuffleA, so that rank must be a valid index into it.
     */
    private static String buildTokoQuery() {
        String s = "";
        for (int i = 0; i < RankingConnection.gameIds.length; ++i) {
            s = s + "&" + RankingConnection.gameIds[i] + "ch=" + CharacterData.shuffleA[GameContext.ruleB.getRank(i)] + "&" + RankingConnection.gameIds[i] + "sc=" + GameContext.ruleB.getSeconds(i) + "&" + RankingConnection.gameIds[i] + "rl=" + GameContext.ruleB.getScore(i) + "&" + RankingConnection.gameIds[i] + "mc=" + GameContext.ruleB.getChains(i) + "&" + RankingConnection.gameIds[i] + "tm=" + GameContext.ruleB.getTime(i);
        }
        return s;
    }
    
    /**
     * Same five-value layout as buildTokoQuery, read from ruleC and keyed by slot suffix 0–2 (uc0,
     * sc0, lv0, pt0, tm0, …).
     */
    private static String buildTokotaiQuery() {
        String s = "";
        for (int i = 0; i < 3; ++i) {
            s = s + "&uc" + i + "=" + CharacterData.shuffleA[GameContext.ruleC.getRank(i)] + "&sc" + i + "=" + GameContext.ruleC.getSeconds(i) + "&lv" + i + "=" + GameContext.ruleC.getScore(i) + "&pt" + i + "=" + GameContext.ruleC.getChains(i) + "&tm" + i + "=" + GameContext.ruleC.getTime(i);
        }
        return s;
    }
    
    /**
     * Reads ruleD's slot getters: uc comes from getSlotLevel through shuffleA, sc from
     * getSlotScore, lv from getSlotCount, pt from getSlotLines and tm from getSlotTime.
     */
    private static String buildTokofeaQuery() {
        String s = "";
        for (int i = 0; i < 3; ++i) {
            s = s + "&uc" + i + "=" + CharacterData.shuffleA[GameContext.ruleD.getSlotLevel(i)] + "&sc" + i + "=" + GameContext.ruleD.getSlotScore(i) + "&lv" + i + "=" + GameContext.ruleD.getSlotCount(i) + "&pt" + i + "=" + GameContext.ruleD.getSlotLines(i) + "&tm" + i + "=" + GameContext.ruleD.getSlotTime(i);
        }
        return s;
    }
    
    /**
     * Same as buildTokofeaQuery, except that it reads ruleE and names the fourth value cp instead
     * of pt.
     */
    private static String buildTokonazoQuery() {
        String s = "";
        for (int i = 0; i < 3; ++i) {
            s = s + "&uc" + i + "=" + CharacterData.shuffleA[GameContext.ruleE.getSlotLevel(i)] + "&sc" + i + "=" + GameContext.ruleE.getSlotScore(i) + "&lv" + i + "=" + GameContext.ruleE.getSlotCount(i) + "&cp" + i + "=" + GameContext.ruleE.getSlotLines(i) + "&tm" + i + "=" + GameContext.ruleE.getSlotTime(i);
        }
        return s;
    }
    
    /**
     * Returns false without touching state while an earlier request is still pending. With debug
     * logging on, the URL is built twice, once for the log and once for the request.
     */
    public final boolean start(final int mode) {
        if (this.started) {
            return false;
        }
        this.state = 1;
        this.mode = mode;
        if (DebugLog.enabled) {
            final StringBuilder sb = new StringBuilder();
            sb.append("url = ");
            sb.append(this.buildUrl());
            DebugLog.log(sb.toString());
        }
        // The shared store is closed before reuse; poll also closes it after each reply.
        GameContext.configStore.close();
        GameContext.configStore.request(this.buildUrl(), null, 512, 60000L);
        this.started = true;
        this.finished = false;
        return true;
    }
    
    public final String[] getRankingData() {
        return this.rankingData;
    }
    
    public final String getMessage() {
        return this.message;
    }
    
    public final int getRank() {
        return this.rank;
    }
    
    /**
     * Does nothing unless a request is pending. Once configStore is no longer busy, it handles the
     * reply a single time, because every branch below moves state to 2 or 3.
     */
    public final void poll() {
        if (this.state != 1) {
            return;
        }
        if (this.state == 1 && !GameContext.configStore.isBusy()) {
            // Cleared first, so start can be called again whatever the outcome.
            this.started = false;
            if (GameContext.configStore.getResponseCode() == 200 && !this.finished) {
                try {
                    this.reset();
                    // The body is split on commas, and field 0 is the rank. A write-back reads
                    // fields 1–6 in mode 0, or fields 1–15 in modes 1–4. Example: "5,1,2,3,4,5,6"
                    // in mode 0 gives rank 5 and ruleA.setHeader(1,2,3,4,5,6).
                    final String[] splitString = CryptoUtil.splitString(new String(GameContext.configStore.getResponseBody()), ",", 16);
                    this.rank = Integer.parseInt(splitString[0]);
                    // A leading value below 100 means the reply carries the stored records of the current mode
                    if (this.rank < 100) {
                        switch (this.mode) {
                            case 0: {
                                if (DebugLog.enabled) {
                                    final StringBuilder sb = new StringBuilder();
                                    sb.append("puyoex_main.savedata.rankingdeta.RankingDataConnectManager#setRankingDataKatinuki(String[]) \u30c7\u30fc\u30bf\u6570\u7570\u5e38 pData.length = ");
                                    sb.append(splitString.length);
                                    DebugLog.noop();
                                }
                                GameContext.ruleA.setHeader(Integer.parseInt(splitString[1]), Integer.parseInt(splitString[2]), Integer.parseInt(splitString[3]), Integer.parseInt(splitString[4]), Integer.parseInt(splitString[5]), Integer.parseInt(splitString[6]));
                                break;
                            }
                            case 1: {
                                if (DebugLog.enabled) {
                                    final StringBuilder sb2 = new StringBuilder();
                                    sb2.append("puyoex_main.savedata.rankingdeta.RankingDataConnectManager#setRankingDataTokotai(String[]) \u30c7\u30fc\u30bf\u6570\u7570\u5e38 pData.length = ");
                                    sb2.append(splitString.length);
                                    DebugLog.noop();
                                }
                                // Fields 1–3 come first, then three groups of four. The last value
                                // of each group (fields 7, 11 and 15) is mapped through
                                // CharacterData.shuffleB, whereas outgoing ch/uc values go through
                                // shuffleA.
                                GameContext.ruleB.setEntries(Integer.parseInt(splitString[1]), Integer.parseInt(splitString[2]), Integer.parseInt(splitString[3]), Integer.parseInt(splitString[4]), Integer.parseInt(splitString[5]), Integer.parseInt(splitString[6]), CharacterData.shuffleB[Integer.parseInt(splitString[7])], Integer.parseInt(splitString[8]), Integer.parseInt(splitString[9]), Integer.parseInt(splitString[10]), CharacterData.shuffleB[Integer.parseInt(splitString[11])], Integer.parseInt(splitString[12]), Integer.parseInt(splitString[13]), Integer.parseInt(splitString[14]), CharacterData.shuffleB[Integer.parseInt(splitString[15])]);
                                break;
                            }
                            case 2: {
                                if (DebugLog.enabled) {
                                    final StringBuilder sb3 = new StringBuilder();
                                    sb3.append("puyoex_main.savedata.rankingdeta.RankingDataConnectManager#setRankingDataTokopuyo(String[]) \u30c7\u30fc\u30bf\u6570\u7570\u5e38 pData.length = ");
                                    sb3.append(splitString.length);
                                    DebugLog.noop();
                                }
                                // Same field layout as mode 1, written into ruleC.
                                GameContext.ruleC.setEntries(Integer.parseInt(splitString[1]), Integer.parseInt(splitString[2]), Integer.parseInt(splitString[3]), Integer.parseInt(splitString[4]), Integer.parseInt(splitString[5]), Integer.parseInt(splitString[6]), CharacterData.shuffleB[Integer.parseInt(splitString[7])], Integer.parseInt(splitString[8]), Integer.parseInt(splitString[9]), Integer.parseInt(splitString[10]), CharacterData.shuffleB[Integer.parseInt(splitString[11])], Integer.parseInt(splitString[12]), Integer.parseInt(splitString[13]), Integer.parseInt(splitString[14]), CharacterData.shuffleB[Integer.parseInt(splitString[15])]);
                                break;
                            }
                            case 3: {
                                if (DebugLog.enabled) {
                                    final StringBuilder sb4 = new StringBuilder();
                                    sb4.append("puyoex_main.savedata.rankingdeta.RankingDataConnectManager#setRankingDataTokofea(String[]) \u30c7\u30fc\u30bf\u6570\u7570\u5e38 pData.length = ");
                                    sb4.append(splitString.length);
                                    DebugLog.noop();
                                }
                                // Same field layout as mode 1, written into ruleD's slots.
                                GameContext.ruleD.setSlots(Integer.parseInt(splitString[1]), Integer.parseInt(splitString[2]), Integer.parseInt(splitString[3]), Integer.parseInt(splitString[4]), Integer.parseInt(splitString[5]), Integer.parseInt(splitString[6]), CharacterData.shuffleB[Integer.parseInt(splitString[7])], Integer.parseInt(splitString[8]), Integer.parseInt(splitString[9]), Integer.parseInt(splitString[10]), CharacterData.shuffleB[Integer.parseInt(splitString[11])], Integer.parseInt(splitString[12]), Integer.parseInt(splitString[13]), Integer.parseInt(splitString[14]), CharacterData.shuffleB[Integer.parseInt(splitString[15])]);
                                break;
                            }
                            case 4: {
                                if (DebugLog.enabled) {
                                    final StringBuilder sb5 = new StringBuilder();
                                    sb5.append("puyoex_main.savedata.rankingdeta.RankingDataConnectManager#setRankingDataTokonazo(String[]) \u30c7\u30fc\u30bf\u6570\u7570\u5e38 pData.length = ");
                                    sb5.append(splitString.length);
                                    DebugLog.noop();
                                }
                                // Same field layout as mode 1, written into ruleE's slots.
                                GameContext.ruleE.setSlots(Integer.parseInt(splitString[1]), Integer.parseInt(splitString[2]), Integer.parseInt(splitString[3]), Integer.parseInt(splitString[4]), Integer.parseInt(splitString[5]), Integer.parseInt(splitString[6]), CharacterData.shuffleB[Integer.parseInt(splitString[7])], Integer.parseInt(splitString[8]), Integer.parseInt(splitString[9]), Integer.parseInt(splitString[10]), CharacterData.shuffleB[Integer.parseInt(splitString[11])], Integer.parseInt(splitString[12]), Integer.parseInt(splitString[13]), Integer.parseInt(splitString[14]), CharacterData.shuffleB[Integer.parseInt(splitString[15])]);
                                break;
                            }
                        }
                        // A mode outside 0–4 matches no case but still ends in state 3.
                        this.state = 3;
                        return;
                    }
                    // A rank of 100 or more carries a ranking list: field 1 is split on "/", and
                    // field 2, when present, becomes the message. Example: "120,a/b/c,hi" sets
                    // rank 120, rankingData from "a/b/c" and message "hi".
                    this.rankingData = CryptoUtil.splitString(splitString[1], "/", 6);
                    if (splitString.length > 2) {
                        this.message = splitString[2];
                    }
                    this.state = 2;
                }
                catch (Throwable t) {
                    if (DebugLog.enabled) {
                        DebugLog.logThrowable(t);
                    }
                    this.state = 2;
                    return;
                }
                finally {
                    // Runs on every parsed path, including the return inside the try, so the store
                    // is closed after each handled reply.
                    GameContext.configStore.close();
                }
                return;
            }
            // A non-200 response, or a 200 while finished is true, ends in state 2 with the
            // results reset.
            this.state = 2;
            GameContext.configStore.close();
            this.reset();
        }
    }
    
    public final int getState() {
        return this.state;
    }
}
