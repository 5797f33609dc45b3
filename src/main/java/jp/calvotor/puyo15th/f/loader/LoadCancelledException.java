package jp.calvotor.puyo15th.f.loader;

/**
 * ロード中に中断要求が来たときに投げる例外。
 */
public final class LoadCancelledException extends Exception {
}
