/*
 * Each display overload appends one "name: value" line to the shared StringBuilder after as many
 * tabs as the level. A nested struct gets an opening brace on its name line, its own display at
 * level + 1 writes its fields one tab deeper, and the closing brace goes back at this level.
 */
package com.obbetia.ice.codec;

/** Writes a struct's fields as readable lines, one per field, indented by nesting level. */
public class IceDisplayer
{
	private final StringBuilder sb;
	private final int level;

	public IceDisplayer(StringBuilder sb, int level)
	{
		this.sb = sb;
		this.level = level;
	}

	public void display(long v, String fieldName)
	{
		name(fieldName).append(v).append('\n');
	}

	public void display(byte[] v, String fieldName)
	{
		name(fieldName);
		if (v == null)
		{
			sb.append("null");
		}
		else
		{
			sb.append(v.length).append(" bytes");
			for (byte b : v)
			{
				// The byte count comes first, then each byte as two hex digits, masked to 0..255
				// so a negative byte doesn't print sign bits; {1, -1} becomes "2 bytes 01 ff".
				sb.append(' ').append(String.format("%02x", b & 0xff));
			}
		}
		sb.append('\n');
	}

	public void display(String v, String fieldName)
	{
		name(fieldName).append(v).append('\n');
	}

	public void display(IceStruct v, String fieldName)
	{
		name(fieldName);
		if (v == null)
		{
			sb.append("null\n");
			return;
		}
		sb.append("{\n");
		v.display(sb, level + 1);
		indent().append("}\n");
	}

	private StringBuilder name(String fieldName)
	{
		return indent().append(fieldName).append(": ");
	}

	private StringBuilder indent()
	{
		for (int i = 0; i < level; i++)
		{
			sb.append('\t');
		}
		return sb;
	}
}
