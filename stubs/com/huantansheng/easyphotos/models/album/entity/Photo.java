package com.huantansheng.easyphotos.models.album.entity;

/**
 * Stand-in for EasyPhotos' picked item (EasyPhotos is not served here): the picked file's path.
 */
public class Photo {

    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
