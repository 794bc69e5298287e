/*
 * Holds status, info and a data object carrying one show_pic string.
 */
package com.eldero.ltcarpool.beans;

public class UploadPhotoData {
    public int status;
    public String info;
    public Photo data;

    public static class Photo {
        public String show_pic;
    }
}
