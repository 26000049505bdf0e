/*
 * Gson-mapped segment with its own id and the chunks list that Manifest.getChunkId indexes by
 * track.
 */
package app.dash.manifest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Segment {

  @SerializedName("id")
  @Expose
  public String id;

  @SerializedName("chunks")
  @Expose
  public List<Chunk> chunks = null;
}
