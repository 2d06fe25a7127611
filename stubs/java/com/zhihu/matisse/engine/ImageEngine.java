/*
 * Stand-in for Matisse's ImageEngine (com.zhihu.matisse, not served): the hook a picker shows images
 * through. The stand-in picker lists paths and shows no image, so nothing calls the engine.
 */
package com.zhihu.matisse.engine;

/**
 * Declares none of Matisse's load methods.
 */
public interface ImageEngine {
}
