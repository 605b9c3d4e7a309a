/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) loaded comment data.
 */
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
