package fay.frame.fast.util;

import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream that can preset the internal byte array size.
 */
public class PredefinedBAOS extends ByteArrayOutputStream {

	/**
	 * Creates a ByteArrayOutputStream that preallocates buffer to the given
	 * size.
	 * 
	 * @param size
	 *            Buffer size
	 * @throws IllegalArgumentException
	 *             if size is negative
	 */
	public PredefinedBAOS(int size) {
		super(size);
	}

	/**
	 * When the buffer is exactly full, the internal array itself is returned instead of a copy, so
	 * a reset followed by new writes changes what the caller holds.
	 */
	public byte[] toByteArray() {
		// Avoid copyOf() if possible.
		return count == buf.length ? buf : super.toByteArray();
	}

}
