/*
 * Empty marker interface for listeners on EBML master elements.
 */
package app.media.player.engine.ebml;

public interface EbmlMasterListener {
}
