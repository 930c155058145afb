/*
 * Static helpers that convert between primitives and byte arrays. The int pair uses big-endian
 * order, where the first byte is the most significant. The short and long pairs use little-endian
 * order, where the first byte is the least significant. A value therefore round-trips only through
 * its matching pair, such as int2Bytes with bytes2Int.
 */
package com.privalio.qingteng.ext;

public class TransformUtils {

	// /////////////////// 转换intbyte byte[] => int//////// //////////

	public static int bytes2Int(byte[] data) {

		// A null or empty array yields 0. Any other array must hold at least 4 bytes, or indexing
		// throws.
		if(data == null || data.length == 0) {

			return 0;

		}

		// Masking with 0xff stops a negative byte from sign-extending. Example: {0,0,1,2} gives
		// 1<<8 | 2 = 258.
		return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8
				 | (data[3] & 0xff);

	}

	// /////////////////// 转换shortbyte byte[] => short//////// //////////

	public static short bytes2Short(byte[] data) {

		if(data == null || data.length == 0) {

			return 0;

		}

		// This reads little-endian and needs at least 2 bytes. Example: {2,1} gives 2 | 1<<8 =
		// 258.
		return (short)((data[0] & 0xff) | (data[1] & 0xff) << 8);

	}

	/////////////////////// 转换 short => byte[]//////////////

	public static byte[] short2Bytes(short s) {

		int temp = s;

		byte[] b = new byte[2];

		for(int i = 0; i < b.length; i++) {

			b[i] = Integer.valueOf(temp & (0xff)).byteValue();

			// Each pass stores the current low byte, so (short)258 yields {2,1}, the inverse of
			// bytes2Short.
			temp = temp >> 8; // 向右移8位

		}

		return b;

	}

	/////////////////////// 转换long byte数组 => long//////////////

	public static long bytes2Long(byte[] data) {

		// Null or empty yields 0. Otherwise 8 bytes are read little-endian, and each one is cast
		// to long before shifting so that shifts of 32 and more are not reduced modulo 32.
		if(data == null || data.length == 0) {

			return 0;

		}
		//		 将第8byte数左移56位 >> 8byte 数组其余byte数左移8*index
		return (long)(data[0] & 0xff) | (long)(data[1] & 0xff) << 8 | (long)(data[2] & 0xff) << 16
				 | (long)(data[3] & 0xff) << 24 | (long)(data[4] & 0xff) << 32 | (long)(data[5] & 0xff) << 40
				 | (long)(data[6] & 0xff) << 48 | (long)(data[7] & 0xff) << 56;

	}


	/////////////////////// 转换long => byte[]//////////////

	public static byte[] long2Bytes(long res) {

		byte[] buff = new byte[8];

		for(int i = 0; i < buff.length; i++) {

			buff[i] = Long.valueOf(res & 0xff).byteValue();


			// After 8 arithmetic shifts, all 64 bits have been written, least significant byte
			// first.
			res = res >> 8;

		}

		return buff;

	}
	/////////////////////// 转换int => byte数组//////////////

	public static byte[] int2Bytes(int res) {

		// This is the big-endian inverse of bytes2Int, so 258 gives {0,0,1,2}.
		return new byte[]{
				(byte)((res >> 24) & 0xff),
				(byte)((res >> 16) & 0xff),
				(byte)((res >> 8) & 0xff),
				(byte)(res & 0xff)
		};

	}

}
