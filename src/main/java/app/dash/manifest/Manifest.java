/*
 * Gson-mapped root of a JSON manifest in which resources hold segments and segments hold chunks,
 * and the accessors walk that tree by position. Indices are not checked, so a bad index throws
 * IndexOutOfBoundsException, and a list absent from the JSON leaves its field null.
 */
package app.dash.manifest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Manifest implements Serializable {

  @SerializedName("resources")
  @Expose
  public List<Resource> resources = null;

  public String getSegmentId(int groupIndex, int elementIndex) {
    return resources.get(groupIndex).segments.get(elementIndex).id;
  }

  public String getChunkId(int groupIndex, int elementIndex, int trackIndex) {
    return resources.get(groupIndex).segments.get(elementIndex).chunks.get(trackIndex).id;
  }

  public int getResourceCount() {
    return resources.size();
  }

  public int getSegmentCount(int index) {
    return resources.get(index).segments.size();
  }
}
