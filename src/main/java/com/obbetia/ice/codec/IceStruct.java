package com.obbetia.ice.codec;

/**
 * Base of the structs the codec carries. A struct writes each field under its own tag and reads
 * them back by the same tags; clone gives the fresh copy a decode fills from a template.
 */
public abstract class IceStruct implements Cloneable
{
	public abstract String className();

	public abstract void writeTo(IceOutputStream _os);

	public abstract void readFrom(IceInputStream _is);

	public abstract void display(StringBuilder _os, int _level);

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
