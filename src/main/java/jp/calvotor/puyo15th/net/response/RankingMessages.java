/*
 * Builds the arrays of text lines shown on ranking screens, mixing fixed Japanese text with values
 * read by key from PreferenceStore responses. A null element is a blank spacer line, and screens
 * that wait for a tap end with hintMessages, which adds two such spacers and then the prompt.
 * Numbers are parsed with Integer.parseInt, so a value that is not a number throws
 * NumberFormatException. The "mode" and "mdl" values index the name tables directly. Scores, ranks
 * and player counts are right-aligned to fixed widths by padLeft before their unit is added.
 */
package jp.calvotor.puyo15th.net.response;

import jp.calvotor.puyo15th.net.contract.PreferenceStore;
import jp.calvotor.puyo15th.net.crypto.CryptoUtil;

/**
 * Builds the message lines shown on the ranking screens.
 */
public final class RankingMessages {

    /**
     * Entry 0 is always used as the country-wide label; the region argument picks a second entry,
     * and an empty entry suppresses the regional line.
     */
    public static final String[] regionNames = {

        "全国　　　", "Android内", ""

    };

    /**
     * Rule names, indexed by the "mode" value (index 0 is unused).
     */
    public static final String[] modeNames = {

        null, "とことんたいせん(ぷよぷよ)", "とことんたいせん(ぷよ通)",
        "とことんたいせん(\uff8c\uff68\uff70\uff8a\uff9e\uff70)", "とことんぷよぷよ(激甘)",
        "とことんぷよぷよ(中辛)", "とことんぷよぷよ(激辛)",
        "とことんフィーバー(激甘)", "とことんフィーバー(中辛)",
        "とことんフィーバー(激辛)", "とことんなぞぷよ(激甘)",
        "とことんなぞぷよ(中辛)", "とことんなぞぷよ(激辛)"

    };

    /**
     * Medal names, indexed by the "mdl" value.
     */
    public static final String[] medalNames = {

        "未取得", "銅", "銀", "金"

    };


    /**
     * Lines appended to messages that wait for the player to go on.
     */
    private static final String[] hintMessages = { null, null, "[次へ]をタップしてください" };

    /**
     * Zero or less shows as not having taken part; otherwise the score is padded to 9 characters,
     * so 1234 becomes five spaces, "1234", then "点".
     */
    private static String formatScore(int score) {
        if (score <= 0) return "  未参加";
        return padLeft("" + score, " ", 9) + "点";
    }

    /**
     * Brings the text to the given length: keeps its tail when too long,
     * prepends the filler when too short.
     */
    private static String padLeft(String pad, String x, int len) {
        // Example: padLeft("123456789012", " ", 8) keeps the last 8 characters, "56789012";
        // padLeft("42", " ", 8) returns six spaces followed by "42".
        int titleLength = pad.length();
        if (len < titleLength) {
            pad = pad.substring(titleLength - len, titleLength);
        } else if (titleLength < len) {
            // The filler is added once per missing character, so the result reaches len exactly
            // only with a one-character filler, as every call here uses.
            StringBuffer buffer = new StringBuffer();
            for (int i=0; i < len - titleLength; i++) {
                buffer.append(x);
            }
            buffer.append(pad);
            pad = buffer.toString();
        }
        return pad;
    }

    public static String[] connectSuccessMessage() {
        return new String[] { "通信に成功しました" };
    }

    /**
     * Picks the first line by whether this round's score is being offered or one left unsent
     * earlier; the null puts a blank line before the score.
     */
    public static String[] scoreNoticeMessage(int score, boolean success) {
        return new String[] {
            success ? "今回のスコアを" : "未送信のスコアがありました",
                    "ランキングに登録しますか？", null, score + "点"
        };
    }

    public static String[] messageText(PreferenceStore store) {
        // The message is read from the alternate store, and null is returned when it is absent;
        // otherwise it is split at commas and the tap prompt is appended.
        String text = store.loadAlternate("msg");
        if (text == null) return null;
        return concatArrays(
                CryptoUtil.splitString(text, ",", 20),
                hintMessages
        );
    }

    /**
     * Places the high-score heading above the four lines built by monthlyBestScoreMessage.
     */
    public static String[] hiScoreUpdateMessage(PreferenceStore store, int region) {
        return concatArrays(
                new String[] { "ハイスコア更新！" },
                monthlyBestScoreMessage(store, region)
        );
    }

    public static String[] rankingSummaryMessage(
            PreferenceStore monthlyRanking,
            PreferenceStore rankingReward) {
        // "mdl" indexes medalNames, so values outside 0 to 3, the range RankingResultResponse
        // checks, throw ArrayIndexOutOfBoundsException.
        return concatArrays(
                new String[] {
                    "[ランキング道場]", monthlyRuleLabel(monthlyRanking), null,
                    "[メダル状況]", medalNames[Integer.parseInt(rankingReward.loadString("mdl"))], null,
                    "[ライバルチャレンジ]", "次のライバルのスコア", rankingReward.loadString("rs")
                },
                hintMessages
        );
    }

    public static String[] rankingResultMessage(
            PreferenceStore monthlyRanking,
            PreferenceStore rankingResult,
            int region) {
        // Nested joins give: heading, rule line, blank, the four best-score lines, blank, the "dt"
        // text, then the tap prompt.
        return concatArrays(
                concatArrays(
                        concatArrays(
                                new String[] {
                                    "[ランキング]", monthlyRuleLabel(monthlyRanking), null
                                },
                                monthlyBestScoreMessage(rankingResult, region)
                        ),
                        new String[] { null, rankingResult.loadString("dt") }
                ),
                hintMessages
        );
    }

    /**
     * With {@code isReEntry} set, the message ends with a retry prompt.
     */
    public static String[] connectErrorMessage(boolean isReEntry) {
        // The retry variant adds a blank line and the retry question after the four error lines.
        if (isReEntry) {
            return new String[] {
                    "★通信エラー★", "通信できません　　　　　", "制限設定、電波状態などを",
                    "確認してください　　　　", null,
                    "リトライしますか？　　　"
            };
        } else {
            return new String[] {
                    "★通信エラー★", "通信できません　　　　　", "制限設定、電波状態などを",
                    "確認してください　　　　"
            };
        }
    }

    /**
     * Returns a new array of a's elements followed by b's; null spacer elements are copied as they
     * are.
     */
    private static String[] concatArrays(final String[] a, final String[] b) {
        String[] c = new String[ a.length + b.length ];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Gives the same lines as connectErrorMessage(true) joined by newlines; the leading "\n" on
     * the last line stands in for the null spacer.
     */
    public static String connectErrorText() {
        return new StringBuffer()
                .append("★通信エラー★\n")
                .append("通信できません　　　　　\n")
                .append("制限設定、電波状態などを\n")
                .append("確認してください　　　　\n")
                .append("\nリトライしますか？　　　\n")
                .toString();
    }

    /**
     * Zero or less shows as "--"; otherwise the rank is padded to 8 characters, so 42 becomes six
     * spaces, "42", then "位".
     */
    private static String formatRank(int rank) {
        String head = rank <= 0 ? "--" : Integer.toString(rank);
        return padLeft(head, " ", 8) + "位" ;
    }

    public static String[] firstEntryMessage(PreferenceStore monthlyRanking) {
        // The "mdc" value is inserted as text, without parsing.
        return new String[] {
            "[ランキング道場]", "今月のランキング初登録！", null,
            monthlyRanking.loadString("mdc") + "DCプレゼント！", null,
            "※DCはマイページで確認できます"
        };
    }

    /**
     * Score, rank and player count for this month; rank and count show as
     * "--" while no score has been recorded.
     */
    private static String[] monthlyBestScoreMessage(
            PreferenceStore informationBean,
            int region) {

        String _monthlyScore = informationBean.loadAlternate("ms");
        // An absent "ms" counts as 0, which formatScore shows as not having taken part.
        int monthlyScore = _monthlyScore != null ? Integer.parseInt(_monthlyScore) : 0;
        String monthlyScoreStr = formatScore(monthlyScore);

        String _hasScore = informationBean.loadAlternate("mr");
        // With a zero score the rank is forced to 0 even when "mr" is present, so it shows as
        // "--"; the count and regional values below follow the same rule.
        int rank = monthlyScore != 0 && _hasScore != null
                ? Integer.parseInt(_hasScore) : 0;
        String rankStr = formatRank(rank);

        String _hasPeople = informationBean.loadAlternate("mn");
        int targetPeople = monthlyScore != 0 && _hasPeople != null
                ? Integer.parseInt(_hasPeople) : 0;
        String targetPeopleStr = formatPlayerCount(targetPeople);

        String _hasCountryRank = informationBean.loadAlternate("cmr");
        int countryRank = monthlyScore != 0 && _hasCountryRank != null
                ? Integer.parseInt(_hasCountryRank) : 0;
        String countryRankStr = formatRank(countryRank);

        String _hasCountryPeople = informationBean.loadAlternate("cmn");
        int countryPeople = monthlyScore != 0 && _hasCountryPeople != null
                ? Integer.parseInt(_hasCountryPeople) : 0;
        String countryPeopleStr = formatPlayerCount(countryPeople);

        String country = RankingMessages.regionNames[0];
        // A region index past the end of regionNames throws ArrayIndexOutOfBoundsException.
        String regionStr = RankingMessages.regionNames[region];

        // The fourth line is "" when the region name is empty, so region 2 gives only the
        // country-wide line.
        return new String[] {
            "[今月のベストスコア]", monthlyScoreStr,
            country + ":" + rankStr + "/" + targetPeopleStr,
            (regionStr != null && !"".equals(regionStr))
                    ? (regionStr + ":" + countryRankStr + "/" + countryPeopleStr)
                    : ""
        };
    }

    private static String formatPlayerCount(int value) {
        String head = value <= 0 ? "--" : Integer.toString(value);
        return padLeft(head, " ", 8) + "人中";
    }

    public static String[] siteConnectMessage() {
        return new String[] {
                "サイトへ接続します", "よろしいですか？　",
        };
    }

    public static String[] medalObtainedMessage(PreferenceStore store) {
        // As in rankingSummaryMessage, "mdl" must parse and stay within 0 to 3 to index
        // medalNames.
        int rewardMedal = Integer.parseInt(store.loadString("mdl"));
        return new String[] {
            "[ランキング道場]", "メダル獲得！", null,
            medalNames[rewardMedal] + "メダルを獲得しました！"
        };
    }

    public static String siteConnectText() {
        return "サイトへ接続します\nよろしいですか？　";
    }

    public static String[] rivalOvertakenMessage(PreferenceStore rankingReward) {
        return new String[] {
                "[ランキング道場]", "ライバルのスコアを",
                "乗り越えました！", null,
                "次のライバルのスコアは", rankingReward.loadString("rs") + "点",
                "レッツチャレンジ！"
        };
    }

    /**
     * @return the error message split at "/" into lines, or null if absent
     */
    public static String[] errorMessageLines(PreferenceStore store) {
        // Null when "err_msg" is absent from the alternate store; otherwise each "/" starts a new
        // line.
        String str = store.loadAlternate("err_msg");
        if (str == null) return null;
        return CryptoUtil.splitString(str, "/", 20);
    }

    private static String monthlyRuleLabel(PreferenceStore monthlyRanking) {
        // "mode" indexes modeNames, whose 12 named entries follow the unused index 0, matching the
        // 1 to 12 range RankingSubmitResponse checks.
        return "今月のルール:" + RankingMessages.modeNames[ Integer.parseInt(monthlyRanking.loadString("mode")) ];
    }

}
