package com.brarefen.basics.utils;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The image engine handed to the album picker, which shows file names and loads no images.
 */
public class GlideEngine implements ImageEngine {
}
