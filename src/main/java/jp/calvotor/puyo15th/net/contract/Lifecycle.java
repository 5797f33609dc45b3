package jp.calvotor.puyo15th.net.contract;

/**
 * Told when a connection dialog step starts and when it stops.
 */
public interface Lifecycle {
    void onStart();

    void onStop();
}
