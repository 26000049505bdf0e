// Stand-in for the media engine: an input that extractors read (StreamInput is the one kind).
package app.media.player.engine;

public interface InputSource {
}
