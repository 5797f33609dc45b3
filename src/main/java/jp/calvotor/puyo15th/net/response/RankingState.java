/*
 * Holds one public, mutable message sink reference, which starts as null.
 */
package jp.calvotor.puyo15th.net.response;

import jp.calvotor.puyo15th.contract.MessageSink;

public final class RankingState {

    public MessageSink config;

}
