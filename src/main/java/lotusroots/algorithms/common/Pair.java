package lotusroots.algorithms.common;

/**
 * A key and a value held together, e.g. a task with its queueing time or a name with its value.
 */
public class Pair<K, V> {
	private K key;
	private V value;

	public Pair() {
	}

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	/**
	 * Example: "(content-length, join)".
	 */
	public String toString() {
		return "(" + key + ", " + value + ")";
	}
}
