/**
 * Encodes a string's bytes, taken in the platform's default charset, three at a time into four
 * alphabet characters. A short last group is filled with zero bits, and each of its missing
 * positions becomes '='.
 */
public class Base64 {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * The standard Base64 (RFC 4648 alphabet, '=' padding) of the string's bytes.
	 */
	public static String encode(String str)
	{
		byte[] data = str.getBytes();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i += 3)
		{
			int b0 = data[i] & 0xff;
			int b1 = (i + 1 < data.length) ? data[i + 1] & 0xff : 0;
			int b2 = (i + 2 < data.length) ? data[i + 2] & 0xff : 0;
			sb.append(ALPHABET.charAt(b0 >> 2));
			sb.append(ALPHABET.charAt(((b0 & 0x03) << 4) | (b1 >> 4)));
			// With one byte left, as in "a", b1 and b2 are 0, giving "YQ" and then two '='.
			sb.append(i + 1 < data.length ? ALPHABET.charAt(((b1 & 0x0f) << 2) | (b2 >> 6)) : '=');
			sb.append(i + 2 < data.length ? ALPHABET.charAt(b2 & 0x3f) : '=');
		}
		return sb.toString();
	}
}
