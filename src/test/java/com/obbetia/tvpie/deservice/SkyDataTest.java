/*
 * Round-trip tests for the DE data classes. Each object is turned into its text form and parsed
 * back through its string constructor. The command is also carried as one value of SRTDEBCData
 * bytes and read back from them. The tests check that set fields survive with separators and
 * non-ASCII text inside them, that unset fields come back null, and that an empty float array
 * stays empty.
 */
package com.obbetia.tvpie.deservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbetia.tvpie.deservice.data.DEAppInfo;
import com.obbetia.tvpie.deservice.data.DECommandData;
import com.obbetia.tvpie.deservice.data.DESensorData;
import com.obbetia.tvpie.deservice.data.DETouchData;
import com.obbetia.tvpie.deservice.temp.SkyMediaItem;
import com.obbetia.tvpie.deservice.temp.SkyMediaParseStatus;
import com.obbetia.tvpie.deservice.temp.SkyMediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application is used, so MicroMsgPushApplication's own start never runs for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkyDataTest {

	// A command travels as one value of the service data, so its text must survive SRTDEBCData.
	@Test
	public void commandWithNestedParamsRoundTripsThroughServiceData() {
		SkyMediaItem item = new SkyMediaItem();
		item.type = SkyMediaType.MEDIA_ONLINE_MOVIE;
		item.id = "42";
		// The URL holds &, ;, :, a comma and %20, and the name holds Chinese text and a space, so
		// any separator the text formats use appears inside a value.
		item.url = "http://v.test/a.m3u8?x=1&y=a;b:c,d%20";
		item.name = "电影 一";
		item.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
		DECommandData cmd = new DECommandData(null, "SKY_COMMAND_CALL_PLAYER");
		cmd.addParams("item", item.toString());
		cmd.addParams("value", "50");

		SRTDEBCData wire = new SRTDEBCData();
		wire.addValue("params", cmd.toString());
		byte[] bytes = wire.toByteArray();
		// The bytes are parsed with their explicit length, and the "params" value is handed to
		// DECommandData's string constructor.
		DECommandData back = new DECommandData(new SRTDEBCData(bytes, bytes.length).getStringValue("params"));

		assertEquals("", back.target);
		assertEquals("SKY_COMMAND_CALL_PLAYER", back.command);
		assertEquals("50", back.params.getString("value"));
		// The item's text was itself a parameter value inside the command's text, so it has been
		// nested twice and must still parse field by field.
		SkyMediaItem got = new SkyMediaItem(back.params.getString("item"));
		assertEquals(SkyMediaType.MEDIA_ONLINE_MOVIE, got.type);
		assertEquals("42", got.id);
		assertEquals(item.url, got.url);
		assertEquals(item.name, got.name);
		assertEquals(SkyMediaParseStatus.MEDIA_URL_PARSED, got.parseStatus);

		// An item with nothing set must round-trip with type, url and parseStatus still null.
		SkyMediaItem empty = new SkyMediaItem(new SkyMediaItem().toString());
		assertNull(empty.type);
		assertNull(empty.url);
		assertNull(empty.parseStatus);
	}

	@Test
	public void sensorTouchAndAppInfoRoundTrip() {
		DESensorData sensor = new DESensorData(new DESensorData(2, 3, new float[] {1.1f, -2.2f, 3.4f}).toString());
		assertEquals(2, sensor.sensorType);
		assertEquals(3, sensor.accuracy);
		assertArrayEquals(new float[] {1.1f, -2.2f, 3.4f}, sensor.values, 0f);
		// A zero-length values array must come back with length 0.
		assertEquals(0, new DESensorData(new DESensorData(new float[0]).toString()).values.length);

		// Two x and two y coordinates with press 1 must come back unchanged in order.
		DETouchData touch = new DETouchData(new DETouchData(new float[] {1.5f, 2f}, new float[] {3f, 4.25f}, 1).toString());
		assertEquals(1, touch.press);
		assertArrayEquals(new float[] {1.5f, 2f}, touch.xArrays, 0f);
		assertArrayEquals(new float[] {3f, 4.25f}, touch.yArrays, 0f);

		DEAppInfo app = new DEAppInfo();
		app.appName = "电视 & co";
		app.packageName = "com.obbetia.tvpie";
		app.mainActivity = "com.obbetia.tvpie.MainActivity";
		// The text of toSkyData is parsed back; versionName and appIcon were never set, so they
		// must be null.
		DEAppInfo back = new DEAppInfo(app.toSkyData().toString());
		assertEquals(app.appName, back.appName);
		assertEquals(app.packageName, back.packageName);
		assertEquals(app.mainActivity, back.mainActivity);
		assertNull(back.versionName);
		assertNull(back.appIcon);
	}
}
