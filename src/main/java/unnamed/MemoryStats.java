/*
 * Returns the runtime's total memory at index 0 and its free memory at index 1.
 */
package unnamed;

public final class MemoryStats {

	public static long[] getMemoryUsage() {
		long[] stats = new long[2];
		Runtime runtime = Runtime.getRuntime();
		stats[0] = runtime.totalMemory();
		stats[1] = runtime.freeMemory();
		return stats;
	}

}
