package com.quaralia.core.util.common;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine util.selectVideo hands the picker.
 */
public class MatisseImageEngine implements ImageEngine {
}
