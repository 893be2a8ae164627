package unnamed;

/**
 * The source of randomness that an ObjectPair carries beside the parameters it wraps. The family
 * only passes it along.
 */
public final class AttributeSet
{
}
