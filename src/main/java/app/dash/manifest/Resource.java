/*
 * Gson-mapped manifest resource whose "segments" JSON array becomes a list of Segment objects.
 */
package app.dash.manifest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Resource {

  @SerializedName("segments")
  @Expose
  public List<Segment> segments = null;
}
