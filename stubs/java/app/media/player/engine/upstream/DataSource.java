// Stand-in for the media engine: a source of bytes for one DataSpec at a time.
package app.media.player.engine.upstream;

public interface DataSource {
    /** Opens the spec and returns the bytes it holds, -1 when unknown. */
    long open(DataSpec dataSpec) throws SourceError.Failure, SourceException.Failure, FileDataSource.FileFailure, ReadException.ReadFailure;

    /** Returns the bytes read, -1 at the end of the input. */
    int read(byte[] buffer, int offset, int length) throws SourceError.Failure, SourceException.Failure, FileDataSource.FileFailure, ReadException.ReadFailure;

    void close() throws SourceError.Failure, SourceException.Failure, FileDataSource.FileFailure, ReadException.ReadFailure;
}
