/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) parser of the common comment
 * XML: each <d p="seconds,type,size,colour,...">text</d> becomes a comment at that time.
 */
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * Each d element becomes one comment, read from the data source's string with an XML pull parser,
 * but the size is used as given; the library's parser scales it by the displayer's density.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        Object xml = mDataSource != null ? mDataSource.data() : null;
        if (!(xml instanceof String)) {
            return danmakus;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader((String) xml));
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "d".equals(parser.getName())) {
                    String[] p = parser.getAttributeValue(null, "p").split(",");
                    BaseDanmaku danmaku = DanmakuFactory.createDanmaku(Integer.parseInt(p[1]), 0, 0, 1.0f);
                    danmaku.time = (long) (Float.parseFloat(p[0]) * 1000);
                    danmaku.textSize = Float.parseFloat(p[2]);
                    danmaku.textColor = (int) Long.parseLong(p[3]) | 0xff000000;
                    danmaku.text = parser.nextText();
                    danmakus.addItem(danmaku);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return danmakus;
    }
}
