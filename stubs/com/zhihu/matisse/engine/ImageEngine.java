// Stand-in for the absent media picker library com.zhihu.matisse: the image loader a picker is given.
package com.zhihu.matisse.engine;

/**
 * Android's own picker shows the thumbnails itself, so the loader the app passes is asked for nothing.
 */
public interface ImageEngine {
}
