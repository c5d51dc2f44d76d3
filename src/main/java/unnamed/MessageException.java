/*
 * Exception carrying only a message string, passed unchanged to BaseException.
 */
package unnamed;

public final class MessageException extends BaseException {
  public MessageException(String text) {
    super(text);
  }
}
