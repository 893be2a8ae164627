/*
 * Pairs a key with a negation flag for use as a hash key; two instances are equal only when both
 * key and flag match, and the flag also changes the hash.
 */
package unnamed;

public final class NegatableKey {
	boolean negated;
	OctetStringBase key;

	public NegatableKey(BooleanFlag flag, OctetStringBase key) {
		negated = flag.isTrue();
		this.key = key;
	}

	public NegatableKey(boolean flag, OctetStringBase key) {
		negated = flag;
		this.key = key;
	}
  
	public final int hashCode() {
		// Complementing the hash when not negated gives the two flag values of one key different
		// hashes.
		return negated ? key.hashCode() : ~key.hashCode();
	}

	public final boolean equals(Object other) {
		if (!(other instanceof NegatableKey)) return false;

		NegatableKey otherKey = (NegatableKey) other;

		return (otherKey.key.equals(key)) && (otherKey.negated == negated);
	} }
