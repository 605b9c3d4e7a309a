/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) displayer: what a parser
 * learns about the screen it draws on.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    float getDensity();
}
