/*
 * Converts bytes to and from Base64 text. Static encoding turns each three bytes into four table
 * characters, adds CRLF after every fifteenth group and pads a short tail with '='. Instance
 * decoding skips whitespace before each four-character group and writes up to three bytes per
 * group to a stream, which the String overload collects.
 */
package com.dralevan.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 { /// base64 encoder and decoder
	static final char charTab[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	
	public Base64() {}

	public static String encode(byte data[]) {
		return encode(data, 0, data.length, null).toString();
	}

	public static StringBuffer encode(byte data[], int offset, int length, StringBuffer stringbuffer) {
		if(stringbuffer == null)
			stringbuffer = new StringBuffer((data.length * 3)/2);
		// Last index where a full three-byte group starts; for offset 0 and length 7 it is 4,
		// leaving the byte at 6 for the padded tail.
		int lastFullBlock = offset + length - 3;
		int groupsInLine = 0;
		int pos = offset;
		do {
			if(pos > lastFullBlock)
				break;
			// Masking with 0xff keeps negative bytes from sign-extending into higher bits.
			int block = ((data[pos] & 0xff) << 16) | ((data[pos + 1] & 0xff) << 8) | (data[pos + 2] & 0xff);
			stringbuffer.append(charTab[block >> 18 & 0x3f]);
			stringbuffer.append(charTab[block >> 12 & 0x3f]);
			stringbuffer.append(charTab[block >> 6 & 0x3f]);
			stringbuffer.append(charTab[block & 0x3f]);
			pos += 3;
			// line break after every 15 groups
			if(groupsInLine++ >= 14) {
				// The post-increment test is true on the fifteenth group, so each full line holds
				// 60 characters.
				groupsInLine = 0;
				stringbuffer.append("\r\n");
			}
		} while(true);
		if(pos == (offset + length) - 2) {
			int block = (data[pos] & 0xff) << 16 | (data[pos+1] & 0xff) << 8;
			stringbuffer.append(charTab[block >> 18 & 0x3f]);
			stringbuffer.append(charTab[block >> 12 & 0x3f]);
			stringbuffer.append(charTab[block >> 6 & 0x3f]);
			stringbuffer.append("=");
		} else
		if(pos == (offset + length) - 1) {
			int block = (data[pos] & 0xff) << 16;
			stringbuffer.append(charTab[block >> 18 & 0x3f]);
			stringbuffer.append(charTab[block >> 12 & 0x3f]);
			stringbuffer.append("==");
		}
		return stringbuffer;
	}

	/**
	 * '=' maps to zero so padded groups can still be combined; any other character outside the
	 * alphabet throws.
	 */
	int decode(char c) {
		int result;
		if (c >= 'A' && c <= 'Z')
			result = (c - 'A');
		else if (c >= 'a' && c <= 'z')
			result = (c - 'a') + 26;
		else if (c >= '0' && c <= '9')
			result = (c - '0') + 26 + 26;
		else {
			switch (c) {
			case '+':
				result = 62;
				break;
			case '/':
				result = 63;
				break;
			case '=':
				result = 0;
				break;
			default:
				throw new RuntimeException("unexpected code: " + c);
			}
		}

		return result;
	}

	public void decode(String s, OutputStream os) throws IOException {
		int i = 0;
		int len = s.length();

		do {
			while (i < len && s.charAt(i) <= ' ')
				i++;

			if (i == len)
				break;

			int tri = (decode(s.charAt(i)) << 18)
					+ (decode(s.charAt(i + 1)) << 12)
					+ (decode(s.charAt(i + 2)) << 6)
					+ (decode(s.charAt(i + 3)));

			os.write((tri >> 16) & 255);
			// Padding in the third position means the group held one byte, in the fourth two
			// bytes.
			if (s.charAt(i + 2) == '=')
				break;
			os.write((tri >> 8) & 255);
			if (s.charAt(i + 3) == '=')
				break;
			os.write(tri & 255);

			i += 4;
		} while (true);
	}

	public byte[] decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decode(s, bos);
		} catch (IOException e) {
			// ByteArrayOutputStream does not throw IOException on write, so this catch only meets
			// the checked signature.
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		return decodedBytes;
	}
}
