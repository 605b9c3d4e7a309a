package com.obbetia.ice.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the fields IceOutputStream wrote, by tag, in rising tag order; lower tags nobody asks for
 * are skipped. A missing required tag throws IllegalStateException. A missing optional one returns
 * the template for a number (the field keeps its value) and null for a byte array, string or
 * struct (the struct's default). A struct is decoded into a clone of the template.
 */
public class IceInputStream
{
	private final ByteBuffer buf;

	public IceInputStream(byte[] data)
	{
		buf = ByteBuffer.wrap(data);
	}

	public long read(long v, int tag, boolean required)
	{
		return find(tag, IceOutputStream.LONG, required) ? buf.getLong() : v;
	}

	public byte read(byte v, int tag, boolean required)
	{
		return find(tag, IceOutputStream.BYTE, required) ? buf.get() : v;
	}

	public byte[] read(byte[] v, int tag, boolean required)
	{
		if (!find(tag, IceOutputStream.BYTES, required))
		{
			return null;
		}
		byte[] data = new byte[buf.getInt()];
		buf.get(data);
		return data;
	}

	public String readString(int tag, boolean required)
	{
		if (!find(tag, IceOutputStream.STRING, required))
		{
			return null;
		}
		byte[] data = new byte[buf.getInt()];
		buf.get(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	public IceStruct read(IceStruct v, int tag, boolean required)
	{
		if (!find(tag, IceOutputStream.STRUCT_BEGIN, required))
		{
			return null;
		}
		IceStruct s;
		try
		{
			s = (IceStruct) v.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
		s.readFrom(this);
		// Fields of a newer struct that this one does not know, then its end.
		while (type() != IceOutputStream.STRUCT_END)
		{
			skip(next());
		}
		next();
		return s;
	}

	/**
	 * Moves past the head of the field with the tag. Stops at the end of the data or of the
	 * current struct, or at a higher tag.
	 */
	private boolean find(int tag, int type, boolean required)
	{
		while (buf.hasRemaining() && type() != IceOutputStream.STRUCT_END
				&& (buf.get(buf.position()) & 0xff) <= tag)
		{
			int t = buf.get(buf.position()) & 0xff;
			int ty = next();
			if (t == tag)
			{
				if (ty != type)
				{
					throw new IllegalStateException("tag " + tag + ": type " + ty + ", not " + type);
				}
				return true;
			}
			skip(ty);
		}
		if (required)
		{
			throw new IllegalStateException("required tag " + tag + " missing");
		}
		return false;
	}

	private int type()
	{
		return buf.get(buf.position() + 1);
	}

	/** Reads a field head and returns its type. */
	private int next()
	{
		buf.get();
		return buf.get();
	}

	private void skip(int type)
	{
		switch (type)
		{
		case IceOutputStream.LONG:
			buf.position(buf.position() + 8);
			break;
		case IceOutputStream.BYTE:
			buf.get();
			break;
		case IceOutputStream.BYTES:
		case IceOutputStream.STRING:
			int n = buf.getInt();
			buf.position(buf.position() + n);
			break;
		case IceOutputStream.STRUCT_BEGIN:
			while (type() != IceOutputStream.STRUCT_END)
			{
				skip(next());
			}
			next();
			break;
		default:
			throw new IllegalStateException("unknown type " + type);
		}
	}
}
