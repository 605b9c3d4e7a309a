/*
 * Holds one group message record. It has the same ids, content, sRid and cForward as BroadcastMsg,
 * plus an sGroupName string, and is encoded through the Ice codec under tags 0 to 6. sGroupName
 * takes tag 5, so cForward moves to tag 6. writeTo, readFrom and display must all follow that
 * order, or a record written by one side would be read into the wrong fields.
 */
package tordelio;

import com.obbetia.ice.codec.IceDisplayer;
import com.obbetia.ice.codec.IceInputStream;
import com.obbetia.ice.codec.IceOutputStream;
import com.obbetia.ice.codec.IceStruct;
import com.obbetia.ice.codec.IceUtil;

public final class GroupMsg extends IceStruct
{
	public long uiDbId = 0;
	public long uiMsgTime = 0;
	public long uiSvcMsgId = 0;
	public byte[] sContent = null;
	public String sRid = "";
	public String sGroupName = "";
	public byte cForward = 0;

	public String className()
	{
		return "tordelio.GroupMsg";
	}

	public GroupMsg()
	{
		// The setters run with the field initializers, leaving zero ids, null content and empty
		// sRid and sGroupName.
		setUiDbId(uiDbId);
		setUiMsgTime(uiMsgTime);
		setUiSvcMsgId(uiSvcMsgId);
		setSContent(sContent);
		setSRid(sRid);
		setSGroupName(sGroupName);
		setCForward(cForward);
	}

	public GroupMsg(long uiDbId, long uiMsgTime, long uiSvcMsgId,
			byte[] sContent, String sRid, String sGroupName, byte cForward)
	{
		setUiDbId(uiDbId);
		setUiMsgTime(uiMsgTime);
		setUiSvcMsgId(uiSvcMsgId);
		setSContent(sContent);
		setSRid(sRid);
		setSGroupName(sGroupName);
		setCForward(cForward);
	}

	public long getUiDbId()
	{
		return this.uiDbId;
	}

	public void setUiDbId(long uiDbId)
	{
		this.uiDbId = uiDbId;
	}

	public long getUiMsgTime()
	{
		return this.uiMsgTime;
	}

	public void setUiMsgTime(long uiMsgTime)
	{
		this.uiMsgTime = uiMsgTime;
	}

	public long getUiSvcMsgId()
	{
		return this.uiSvcMsgId;
	}

	public void setUiSvcMsgId(long uiSvcMsgId)
	{
		this.uiSvcMsgId = uiSvcMsgId;
	}

	public byte[] getSContent()
	{
		return this.sContent;
	}

	public void setSContent(byte[] sContent)
	{
		this.sContent = sContent;
	}

	public String getSRid()
	{
		return this.sRid;
	}

	public void setSRid(String sRid)
	{
		this.sRid = sRid;
	}

	public String getSGroupName()
	{
		return this.sGroupName;
	}

	public void setSGroupName(String sGroupName)
	{
		this.sGroupName = sGroupName;
	}

	public byte getCForward()
	{
		return this.cForward;
	}

	public void setCForward(byte cForward)
	{
		this.cForward = cForward;
	}

	@Override
	public boolean equals(Object o)
	{
		GroupMsg t = (GroupMsg) o;
		// Checks all seven fields with IceUtil.equals in tag order, including the byte-array
		// content, and stops at the first mismatch.
		return (IceUtil.equals(this.uiDbId, t.uiDbId)
				&& IceUtil.equals(this.uiMsgTime, t.uiMsgTime)
				&& IceUtil.equals(this.uiSvcMsgId, t.uiSvcMsgId)
				&& IceUtil.equals(this.sContent, t.sContent)
				&& IceUtil.equals(this.sRid, t.sRid)
				&& IceUtil.equals(this.sGroupName, t.sGroupName) && IceUtil
					.equals(this.cForward, t.cForward));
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
			// Only takes effect with assertions enabled; otherwise a refused superclass clone
			// yields null.
			assert false; 
		}
		return o;
	}

	@Override
	public void writeTo(IceOutputStream _os)
	{
		_os.write(this.uiDbId, 0);
		_os.write(this.uiMsgTime, 1);
		_os.write(this.uiSvcMsgId, 2);
		_os.write(this.sContent, 3);
		_os.write(this.sRid, 4);
		// Tag 5 here is sGroupName; in BroadcastMsg and UsrMsg tag 5 is cForward.
		_os.write(this.sGroupName, 5);
		_os.write(this.cForward, 6);
	}

	/**
	 * Prototype for the tag-3 read, built on the first readFrom and shared across all instances;
	 * the decoded array is taken from read's return value.
	 */
	static byte[] cache_sContent;
	@Override
	public void readFrom(IceInputStream _is)
	{
		setUiDbId(_is.read(this.uiDbId, 0, true));
		setUiMsgTime(_is.read(this.uiMsgTime, 1, true));
		setUiSvcMsgId(_is.read(this.uiSvcMsgId, 2, true));
		if(cache_sContent==null)
		{
			cache_sContent=new byte[1];
			cache_sContent[0]=0;
		}
		setSContent(_is.read(cache_sContent, 3, true));
		setSRid(_is.readString(4, true));
		// Both strings are read by tag with readString, with no prototype.
		setSGroupName(_is.readString(5, true));
		// cForward, at tag 6, is the one field read with false as the last argument.
		setCForward(_is.read(this.cForward, 6, false));
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		// Each field is appended under its name at the nesting level given by _level.
		IceDisplayer _ds = new IceDisplayer(_os, _level);
		_ds.display(this.uiDbId, "uiDbId");
		_ds.display(this.uiMsgTime, "uiMsgTime");
		_ds.display(this.uiSvcMsgId, "uiSvcMsgId");
		_ds.display(this.sContent, "sContent");
		_ds.display(this.sRid, "sRid");
		_ds.display(this.sGroupName, "sGroupName");
		_ds.display(this.cForward, "cForward");
	}

}
