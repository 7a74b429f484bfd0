/*
 * Turns backslash escapes into the characters they stand for. The letters n, r, t and f become
 * control characters, and a u with four hex digits becomes that UTF-16 unit. Any other escaped
 * character is kept without its backslash.
 */
package com.norvonor.util;

import java.util.regex.Pattern;

/**
 * 转义帮助类
 */
public class StringUnescaper {
	private static final Pattern HEX4 = Pattern.compile("[0-9a-fA-F]{4}");

	/**
	 * Unicode转码，将Unicode格式的文本转为正常的文本
	 */
	public static String unescape(String str) {

		// A null argument throws NullPointerException here.
		int len = str.length();

		StringBuffer result = new StringBuffer(len);

		char ch;

		for (int i = 0; i < len;) {

			ch = str.charAt(i++);

			switch (ch) {

			case '\\': {

				// 末尾单独的反斜杠原样保留
				if (i == len) {
					result.append(ch);
					break;
				}

				ch = str.charAt(i++);

				switch (ch) {

				case 'n': {

					result.append('\n');

					break;

				}

				case 'r': {

					result.append('\r');

					break;

				}

				case 't': {

					result.append('\t');

					break;

				}

				case 'f': {

					result.append('\f');

					break;

				}

				case 'u': {

					// 不足四位或不是十六进制数字时不是转义, 原样保留
					if (i + 4 > len || !HEX4.matcher(str).region(i, i + 4).matches()) {
						result.append("\\u");
						break;
					}

					// Each digit shifts the total left by four bits; for the digits 0041 the steps
					// are 0, 0, 4, 65, giving 'A'.
					int tmp = 0;

					for (int j = 0; j < 4; j++) {

						ch = str.charAt(i++);

						switch (ch) {

						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9': {

							tmp = (tmp << 4) + ch - '0';

							break;

						}

						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f': {

							tmp = (tmp << 4) + 10 + ch - 'a';

							break;

						}
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F': {

							tmp = (tmp << 4) + 10 + ch - 'A';

							break;

						}

						default: {
							LogUtils.logError("UnicodeUtils", "Unicode  encoding exception !!");
						}

						}

					}

					result.append((char) tmp);

					break;

				}

				// Any other escaped character, such as a quote or a second backslash, is appended
				// without the backslash before it.
				default:

					result.append(ch);

					break;

				}

				break;

			}

			default:

				result.append(ch);

				break;

			}

		}

		return result.toString();

	}
}
