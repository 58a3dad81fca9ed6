package lotus.alg.lang;

/**
 * Two values held together in public fields.
 */
public class Pair<K, V> {
	public K first;
	public V second;

	public Pair() {
	}
}
