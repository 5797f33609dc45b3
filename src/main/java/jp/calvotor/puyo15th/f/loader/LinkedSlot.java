package jp.calvotor.puyo15th.f.loader;

/**
 * ロード待ちキュー (循環リスト) の要素。
 */
final class LinkedSlot {

    /** ロード先キャッシュ */
    ResourceCache owner;

    /** 次要素 (循環リスト) */
    LinkedSlot next;

    /**
     * 一時格納フラグ付きでキャッシュに格納する。
     *
     * @param suffix 格納位置
     * @param obj 格納対象
     * @param tag タグ
     */
    final void store(int suffix, Object obj, int tag) {
        // The value is always pinned, so releaseTemporaries drops it unless commit runs first.
        owner.store(suffix, obj, tag, true);
    }
}
