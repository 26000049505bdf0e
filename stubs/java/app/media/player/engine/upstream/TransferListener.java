// Stand-in for the media engine: hears the transfers of a DataSource.
package app.media.player.engine.upstream;

public interface TransferListener {
    void onTransferStart();

    void onBytesTransferred(int bytes);

    void onTransferEnd();
}
