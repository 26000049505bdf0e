// Stand-in for the media engine: input that could not be parsed.
package app.dash;

import java.io.IOException;

public class ParserException extends IOException {
  public ParserException(Throwable cause) {
    super(cause);
  }
}
