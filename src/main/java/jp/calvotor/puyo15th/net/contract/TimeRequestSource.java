package jp.calvotor.puyo15th.net.contract;

/**
 * The request that asks the server for its time; a null body means GET.
 */
public interface TimeRequestSource {
    String getUrl();

    byte[] getBody();
}
