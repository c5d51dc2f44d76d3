/*
 * Declares a final Callback for CallbackSource.Event that adds no members of its own.
 */
package unnamed;

public final class EmptyCallbackHolder implements Callback<CallbackSource.Event>
{
}
