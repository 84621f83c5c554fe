/*
 * Mutable message describing an image resize request. It holds a title id, a preferred height and
 * width, and a map from string keys to ImageProps entries. Each entry names an asset, its type, a
 * thumbnail path and whether resizing is forced. Both classes have no-arg constructors and a
 * setter for every field, so they can be created empty and filled in field by field.
 */
package com.sysavio.watchpoint.pmm.title.message;

import java.util.Map;

public class ResizeImageMsg {
    /**
     * Stays 0 after either constructor until setTitleId is called.
     */
    private long titleId;
    private int preferredHeight;
    private int preferredWidth;
    
    private Map<String, ImageProps> imageProps;
    
    public ResizeImageMsg() {
        
    }
    
    /**
     * The map is kept by reference, so any later changes the caller makes to it are visible
     * through getImageProps.
     */
    public ResizeImageMsg(int preferredHeight, int preferredWidth, Map<String, ImageProps> imageProps) {
        this.preferredHeight = preferredHeight;
        this.preferredWidth = preferredWidth;
        this.imageProps = imageProps;
    }

    public Map<String, ImageProps> getImageProps() {
        return imageProps;
    }

    public void setImageProps(Map<String, ImageProps> imageProps) {
        this.imageProps = imageProps;
    }

    public int getPreferredHeight() {
        return preferredHeight;
    }

    public void setPreferredHeight(int preferredHeight) {
        this.preferredHeight = preferredHeight;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public void setPreferredWidth(int preferredWidth) {
        this.preferredWidth = preferredWidth;
    }

    public long getTitleId() {
        return titleId;
    }

    public void setTitleId(long titleId) {
        this.titleId = titleId;
    }
    
    public static class ImageProps {
        private long assetId;
        private String type;
        private String thumbnailPath;
        /**
         * Stays false unless it is set explicitly or the three-argument constructor is used.
         */
        private boolean forceResize = false;
        
        public ImageProps() {
            
        }
        
        /**
         * An entry built with this constructor is always marked for forced resizing, while the
         * no-arg form leaves forceResize false.
         */
        public ImageProps(long assertId, String type, String thumbnailPath) {
            this.assetId = assertId;
            this.type = type;
            this.thumbnailPath = thumbnailPath;
            this.forceResize = true;
        }
        
        /**
         * The getter name differs from the field, so JSON serialisation writes "assertId" and
         * reads it back through setAssertId; renaming either changes the message format.
         */
        public long getAssertId() {
            return assetId;
        }
        public void setAssertId(long assertId) {
            this.assetId = assertId;
        }
        /**
         * Has the same effect as setAssertId, since both write the single assetId field.
         */
        public void setAssetId(long assertId) {
            this.assetId = assertId;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public String getThumbnailPath() {
            return thumbnailPath;
        }
        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }
        public boolean isForceResize() {
            return forceResize;
        }
        public void setForceResize(boolean forceResize) {
            this.forceResize = forceResize;
        }
    }
}
