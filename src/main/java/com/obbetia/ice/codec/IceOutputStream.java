package com.obbetia.ice.codec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes tagged fields: each one is a tag byte, a type byte and the value (big-endian numbers,
 * byte arrays and UTF-8 strings after an int length, structs between STRUCT_BEGIN and
 * STRUCT_END). A null byte array or string is written empty.
 */
public class IceOutputStream
{
	static final int LONG = 0;
	static final int BYTE = 1;
	static final int BYTES = 2;
	static final int STRING = 3;
	static final int STRUCT_BEGIN = 4;
	static final int STRUCT_END = 5;

	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

	public void write(long v, int tag)
	{
		head(tag, LONG);
		for (int shift = 56; shift >= 0; shift -= 8)
		{
			buf.write((int) (v >>> shift));
		}
	}

	public void write(byte v, int tag)
	{
		head(tag, BYTE);
		buf.write(v);
	}

	public void write(byte[] v, int tag)
	{
		head(tag, BYTES);
		writeBytes(v == null ? new byte[0] : v);
	}

	public void write(String v, int tag)
	{
		head(tag, STRING);
		writeBytes((v == null ? "" : v).getBytes(StandardCharsets.UTF_8));
	}

	public void write(IceStruct v, int tag)
	{
		head(tag, STRUCT_BEGIN);
		v.writeTo(this);
		head(0, STRUCT_END);
	}

	public byte[] toByteArray()
	{
		return buf.toByteArray();
	}

	private void head(int tag, int type)
	{
		buf.write(tag);
		buf.write(type);
	}

	private void writeBytes(byte[] v)
	{
		int n = v.length;
		buf.write(n >>> 24);
		buf.write(n >>> 16);
		buf.write(n >>> 8);
		buf.write(n);
		buf.write(v, 0, n);
	}
}
