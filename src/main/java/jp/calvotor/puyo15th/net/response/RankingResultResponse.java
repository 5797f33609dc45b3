/*
 * Checks a ranking result response once its key-value data has been set, throwing
 * BadParamException with the name of the first key that fails. A "code" that is not a number
 * always fails; any code other than 0 stops the checks there. On 0, six keys must be numeric, "rd"
 * and "mdl" must pass their range checks, four more keys go through checkRange, and an absent "dt"
 * or "err_msg" is stored as an empty string.
 */
package jp.calvotor.puyo15th.net.response;

public final class RankingResultResponse extends KeyValueResponseData {

    @Override
    public final void afterSetData() {

        if (!isNumeric(this, "code")) throw new BadParamException("[code] is bad param!");
        // The remaining values are only checked on success.
        if (Integer.parseInt(loadString("code")) != 0) return;

        String[] rangeCheckKey = { "mr", "mn", "ms", "cmr", "cmn", "rs" };
        for (int i=0; i < rangeCheckKey.length; i++) {
            if (!isNumeric(this, rangeCheckKey[i])) throw new BadParamException("[" + rangeCheckKey[i] + "] is bad param!");
        }

        if (!isInRange(this, "rd", 0, 1)) throw new BadParamException("[rd] is bad param!");

        if (!isInRange(this, "mdl", 0, 3)) throw new BadParamException("[mdl] is bad param!");

        // Parallel arrays: the i-th key is checked with defs[i] and maxs[i], so "mdc" gets 0 and
        // 3; the loop bound of 4 must match the array lengths.
        String[] checkKeys = { "mh", "rh", "mdc", "mdlh" };
        int[] defs = { 0, 0, 0, 0 };
        int[] maxs = { 1, 1, 3, 1 };
        for (int i=0; i < 4; i++) {
            checkRange(this, checkKeys[i], defs[i], maxs[i]);
        }


        // Stored in values so that later reads of "dt" get "" rather than null.
        if (loadString("dt") == null) values.put("dt", "");

        if (loadString("err_msg") == null) values.put("err_msg", "");

    }


}
