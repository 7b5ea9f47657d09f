package com.huantansheng.easyphotos.engine;

/**
 * Stand-in for EasyPhotos' image loading engine type (EasyPhotos is not served here). The plain
 * picker in this folder lists file names, so it loads no images through it.
 */
public interface ImageEngine {
}
