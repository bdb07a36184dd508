/*
 * Holds parallel static string arrays for image URLs, titles, types and ids, all initially empty.
 */
package com.bririto.core.image.cache;

public class Images {
    public static String[] imageUrls = {};
    public static String[] imageTitles = {};
    public static String[] imageTypes = {};
    public static String[] imageIds = {};

}
