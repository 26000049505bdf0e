package app.text;

public class StringBuilderUtil {

  public static StringBuilder create(String start) {
    return new StringBuilder(start);
  }
}
