/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) loader factory. The "bili"
 * loader reads a comment file (UTF-8 XML) whole, for BiliDanmukuParser.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private String mXml;

            // Reads the whole stream into one UTF-8 string at load, whereas the library's bili
            // loader wraps the stream as its data source.
            public void load(InputStream stream) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                mXml = out.toString("UTF-8");
            }

            public IDataSource<?> getDataSource() {
                return new IDataSource<String>() {
                    public String data() {
                        return mXml;
                    }
                };
            }
        };
    }
}
