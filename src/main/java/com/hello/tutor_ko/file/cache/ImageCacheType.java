/*
 * Enum constants that tell ImageCacheChain how to store a bitmap: each one has a type number and a
 * folder name, plus a key that callers set before each lookup.
 */
package com.hello.tutor_ko.file.cache;

/**
 * Class Name : Image Cache Type Enum<br>
 */
public enum ImageCacheType {
    DEFAULT_IMAGE(0, ""),
    PROFILE_IMAGE(1, "profile_img"),
    EMOTICON_IMAGE(2, "emoticon_img"),
    CONTENT_IMAGE(3, "");

    private int type;
    private String key;
    private String uniqueName;

    ImageCacheType(int type, String uniqueName) {
    	this.type = type;
    	this.uniqueName = uniqueName;
    }

    public void setUniqueName(String name) {
    	uniqueName = name;
    }

    public String getUniqueName() {
    	return uniqueName;
    }

    public void setKey(String key) {
    	this.key = key;
    }

    public String getKey() {
    	return createKey(key);
    }

    public int getType() {
    	return type;
    }

    /**
     * The key is the decimal hashCode of the string; for example, "a" gives "97", so different
     * strings with equal hashCodes share one entry.
     */
    private String createKey(String url) {
        return String.valueOf(url.hashCode());
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * This overloads Object.equals rather than overriding it and compares only the type numbers.
     */
    public boolean equals(ImageCacheType type) {
    	return this.type == type.getType();
    }
}
