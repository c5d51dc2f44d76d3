/*
 * Holds a fixed, shared array of one value handler and one text handler.
 */
package unnamed;

public final class HandlerRegistry {

  public static final Handler[] HANDLERS = {
    new ValueHandler(Handler.fromString("")),
    new TextHandler(Handler.fromString("")),
  };
}
