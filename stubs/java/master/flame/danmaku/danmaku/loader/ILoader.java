/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) comment file loader.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
    void load(InputStream stream) throws java.io.IOException;

    IDataSource<?> getDataSource();
}
