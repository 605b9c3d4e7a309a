/*
 * Holds a reply: a reply-code byte, a key byte array, an AccessServer and a ClientParam, encoded
 * through the Ice codec under tags 0 to 3. clientParam is the one field that can be absent.
 * writeTo skips tag 3 when clientParam is null, and readFrom reads tag 3 with false as the last
 * argument, unlike tags 0 to 2.
 */
package tordelio;

import com.obbetia.ice.codec.IceDisplayer;
import com.obbetia.ice.codec.IceInputStream;
import com.obbetia.ice.codec.IceOutputStream;
import com.obbetia.ice.codec.IceStruct;
import com.obbetia.ice.codec.IceUtil;

public final class GetKeyResp extends IceStruct
{
	public byte cReplyCode = 0;
	public byte[] vecKey = null;
	public AccessServer redirectC2s = null;
	public ClientParam clientParam = null;

	public String className()
	{
		return "tordelio.GetKeyResp";
	}

	public GetKeyResp()
	{
		// Each setter gets the field's own initial value, so every field starts at zero or null.
		setCReplyCode(cReplyCode);
		setVecKey(vecKey);
		setRedirectC2s(redirectC2s);
		setClientParam(clientParam);
	}

	public GetKeyResp(byte cReplyCode, byte[] vecKey, AccessServer redirectC2s,
			ClientParam clientParam)
	{
		setCReplyCode(cReplyCode);
		setVecKey(vecKey);
		setRedirectC2s(redirectC2s);
		setClientParam(clientParam);
	}

	public byte getCReplyCode()
	{
		return this.cReplyCode;
	}

	public void setCReplyCode(byte cReplyCode)
	{
		this.cReplyCode = cReplyCode;
	}

	public byte[] getVecKey()
	{
		return this.vecKey;
	}

	public void setVecKey(byte[] vecKey)
	{
		this.vecKey = vecKey;
	}

	public AccessServer getRedirectC2s()
	{
		return this.redirectC2s;
	}

	public void setRedirectC2s(AccessServer redirectC2s)
	{
		this.redirectC2s = redirectC2s;
	}

	public ClientParam getClientParam()
	{
		return this.clientParam;
	}

	public void setClientParam(ClientParam clientParam)
	{
		this.clientParam = clientParam;
	}

	@Override
	public boolean equals(Object o)
	{
		GetKeyResp t = (GetKeyResp) o;
		// The nested AccessServer and ClientParam values are compared through IceUtil.equals too,
		// and && stops at the first difference.
		return (IceUtil.equals(this.cReplyCode, t.cReplyCode)
				&& IceUtil.equals(this.vecKey, t.vecKey)
				&& IceUtil.equals(this.redirectC2s, t.redirectC2s) && IceUtil
					.equals(this.clientParam, t.clientParam));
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
			// When assertions are disabled, a failed superclass clone returns null instead of
			// stopping.
			assert false; 
		}
		return o;
	}

	@Override
	public void writeTo(IceOutputStream _os)
	{
		_os.write(this.cReplyCode, 0);
		_os.write(this.vecKey, 1);
		_os.write(this.redirectC2s, 2);
		// A null clientParam writes nothing at all for tag 3.
		if (this.clientParam != null)
		{
			_os.write(this.clientParam, 3);
		}
	}

	/**
	 * Prototypes handed to the reader for tags 1 to 3, each created once and shared by every
	 * instance.
	 */
	static byte[] cache_vecKey;
	static AccessServer cache_redirectC2s;
	static ClientParam cache_clientParam;
	@Override
	public void readFrom(IceInputStream _is)
	{
		setCReplyCode(_is.read(this.cReplyCode, 0, true));
		if(cache_vecKey==null)
		{
			cache_vecKey=new byte[1];
			cache_vecKey[0]=0;
		}
		setVecKey(_is.read(cache_vecKey, 1, true));
		if(cache_redirectC2s==null)
		{
			cache_redirectC2s=new AccessServer();
		}
		// read returns a general object here, so it is cast back to AccessServer, and the same is
		// done for ClientParam below.
		setRedirectC2s((AccessServer) _is.read(cache_redirectC2s, 2, true));
		if(cache_clientParam==null)
		{
			cache_clientParam=new ClientParam();
		}
		setClientParam((ClientParam) _is.read(cache_clientParam, 3, false));
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		IceDisplayer _ds = new IceDisplayer(_os, _level);
		_ds.display(this.cReplyCode, "cReplyCode");
		_ds.display(this.vecKey, "vecKey");
		_ds.display(this.redirectC2s, "redirectC2s");
		_ds.display(this.clientParam, "clientParam");
	}

}
