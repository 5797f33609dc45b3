package jp.calvotor.puyo15th.achievement.ids;

/**
 * GPGS版アチーブメントIDの参照用クラス.
 */
public final class AchievementIdTable extends AchievementIds {

}
