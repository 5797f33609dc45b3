/*
 * A version variant whose getReleaseLevel and getSiteUrl both throw a RuntimeException, so only
 * the inherited loadVersion and getVersion work on it.
 */
package jp.calvotor.puyo15th.version;

public final class MonthlyVersionInfo extends VersionInfo {
    @Override
    public final int getReleaseLevel() {
        throw new RuntimeException(new StringBuilder().append(getClass().getSimpleName()).append("#getSiteUrlRelease() : Google月額版は未実装!").toString());
    }

    @Override
    public final String getSiteUrl() {
        throw new RuntimeException(new StringBuilder().append(getClass().getSimpleName()).append("#getSiteUrlRelease() : Google月額版は未実装!").toString());
    }
}
