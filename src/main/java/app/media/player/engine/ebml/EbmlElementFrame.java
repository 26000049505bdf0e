/*
 * Empty marker interface for EBML element frames, implemented by EbmlReader.
 */
package app.media.player.engine.ebml;

public interface EbmlElementFrame {
}
