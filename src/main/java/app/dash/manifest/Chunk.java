/*
 * Gson-mapped manifest entry holding only a chunk's id from the JSON "id" key.
 */
package app.dash.manifest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Chunk {

  @SerializedName("id")
  @Expose
  public String id;
}
