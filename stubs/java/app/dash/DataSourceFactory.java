// Stand-in for the media engine: handed to ExtractorSampleSource, which reads through its own DataSource.
package app.dash;

public interface DataSourceFactory {
}
