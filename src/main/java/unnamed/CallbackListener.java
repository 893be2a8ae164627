/*
 * Adds no members; implementers take on Callback's contract unchanged.
 */
package unnamed;

public interface CallbackListener extends Callback
{
}
