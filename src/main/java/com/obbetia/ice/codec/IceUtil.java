package com.obbetia.ice.codec;

import java.util.Arrays;

/** Field comparisons for the structs' equals: numbers by value, byte arrays by content. */
public final class IceUtil
{
	private IceUtil()
	{
	}

	public static boolean equals(long a, long b)
	{
		return a == b;
	}

	public static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	public static boolean equals(Object a, Object b)
	{
		return a == null ? b == null : b != null && a.equals(b);
	}
}
