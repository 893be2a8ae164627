/*
 * Lowercases only ASCII A to Z by adding 32 to each. It returns the same string object when
 * nothing changed.
 */
package unnamed;

public final class CaseUtil {
  public static String toLowerCase(String s) {
    boolean flag = false;
    char[] chars = s.toCharArray();
    for (int i = 0; i != chars.length; i++) {
      char c = chars[i];
      if ('A' <= c && 'Z' >= c) {
        flag = true;
        chars[i] = (char) (c - 65 + 97);
      }
    }
    if (flag) {
      return new String(chars);
    }
    else {
      return s;
    }
  }
}
