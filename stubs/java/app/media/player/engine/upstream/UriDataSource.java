// Stand-in for the media engine: a DataSource reached by URI.
package app.media.player.engine.upstream;

public interface UriDataSource extends DataSource {
}
