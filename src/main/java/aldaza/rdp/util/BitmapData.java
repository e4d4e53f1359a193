/*
 * Holds a byte array of a fixed length, zero-filled when created.
 */
package aldaza.rdp.util;

public class BitmapData {

	public byte[] data;

	public BitmapData(int length) {
		this.data = new byte[length];
	}
}
