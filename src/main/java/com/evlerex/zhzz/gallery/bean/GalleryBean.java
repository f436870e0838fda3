/*
 * Mirrors the nested JSON: page.index picks the first image, and imageBeans lists the images by
 * fileId. Only getters exist, so the values come from whatever fills the fields during parsing.
 */
package com.evlerex.zhzz.gallery.bean;

import java.util.List;

/**
 * JS openImageGallery params: {"page":{"index":n},"imageBeans":[{"fileId":…},…]}.
 */
public class GalleryBean {
    private PageBean page;
    private List<ImageBeansBean> imageBeans;

    public PageBean getPage() {
        return page;
    }

    public List<ImageBeansBean> getImageBeans() {
        return imageBeans;
    }

    public static class PageBean {
        private int index;

        public int getIndex() {
            return index;
        }
    }

    public static class ImageBeansBean {
        private String fileId;

        public String getFileId() {
            return fileId;
        }
    }
}
