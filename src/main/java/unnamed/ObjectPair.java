/*
 * Holds a wrapped ByteContainer together with an AttributeSet, both set once in the constructor
 * and read back through two getters.
 */
package unnamed;

public final class ObjectPair implements ByteContainer
{
    private AttributeSet attributes;
    private ByteContainer wrapped;

    /**
     * Both arguments are stored as given, with no null check.
     */
    public ObjectPair(
        ByteContainer     wrapped,
        AttributeSet   attributes)
    {
        this.attributes = attributes;
        this.wrapped = wrapped;
    }

    public final AttributeSet getAttributes()
    {
        return attributes;
    }

    public final ByteContainer getWrapped()
    {
        return wrapped;
    }
}
