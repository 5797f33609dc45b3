/*
 * Checks a ranking submit response once its data is set: "code" must be numeric, and only when it
 * is 0 must "mode" pass isInRange for 1 to 12 and "eid" for 0 to Integer.MAX_VALUE. An absent
 * "msg" or "err_msg" is stored as an empty string.
 */
package jp.calvotor.puyo15th.net.response;

public final class RankingSubmitResponse extends KeyValueResponseData {

    @Override
    public final void afterSetData() {

        if (!isNumeric(this, "code")) throw new BadParamException("[code] is bad param!");
        // The remaining values are only checked on success.
        if (Integer.parseInt(loadString("code")) != 0) return;

        if (!isInRange(this, "mode", 1, 12)) throw new BadParamException("[mode] is bad param!");

        if (!isInRange(this, "eid", 0, Integer.MAX_VALUE)) throw new BadParamException("[eid] is bad param!");

        if (loadString("msg") == null) values.put("msg", "");

        if (loadString("err_msg") == null) values.put("err_msg", "");

    }

}
