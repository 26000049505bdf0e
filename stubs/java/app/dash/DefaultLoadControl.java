// Stand-in for the media engine's load control: holds the allocator its sample sources load with.
package app.dash;

import app.media.player.engine.upstream.DefaultAllocator;

public final class DefaultLoadControl {
  public final DefaultAllocator allocator;

  public DefaultLoadControl(DefaultAllocator allocator) {
    this.allocator = allocator;
  }
}
