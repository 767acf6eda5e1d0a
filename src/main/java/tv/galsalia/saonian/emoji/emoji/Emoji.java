/*
 * Wraps one emoji string as a value object; the factories build it from a Unicode code point or a
 * single char, and equality and hash follow only the wrapped string.
 */
package tv.galsalia.saonian.emoji.emoji;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Class representing Emoji.
 */
public final class Emoji implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Character.toChars returns two chars for code points above the Basic Multilingual Plane, so the
   * string may hold a surrogate pair.
   */
  public static Emoji fromCodePoint(int codePoint) {
    return new Emoji(new String(Character.toChars(codePoint)));
  }

  public static Emoji fromChar(char ch) {
    return new Emoji(Character.toString(ch));
  }

  @NonNull
  private final String emoji;

  public Emoji(@NonNull String emoji) {
    this.emoji = emoji;
  }

  @NonNull
  public String getEmoji() {
    return emoji;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Emoji other = (Emoji) o;

    return emoji.equals(other.emoji);
  }

  @Override
  public int hashCode() {
    return emoji.hashCode();
  }
}
