package tordelio;

import com.obbetia.ice.codec.IceInputStream;
import com.obbetia.ice.codec.IceOutputStream;
import com.obbetia.ice.codec.IceStruct;

/**
 * Struct for the IceStruct codec: the client parameters GetKeyResp may
 * carry (optional tag 3). The client reads none of its fields, so it
 * holds none; it is written and read as an empty struct.
 */
public final class ClientParam extends IceStruct
{
	public String className()
	{
		return "tordelio.ClientParam";
	}

	public ClientParam()
	{
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ClientParam;
	}

	@Override
	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert false; 
		}
		return o;
	}

	@Override
	public void writeTo(IceOutputStream _os)
	{
	}

	@Override
	public void readFrom(IceInputStream _is)
	{
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
	}

}
