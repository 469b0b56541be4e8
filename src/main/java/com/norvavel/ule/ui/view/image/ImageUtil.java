package com.norvavel.ule.ui.view.image;

public class ImageUtil {

	/**
	 * The address of an image in the given size: the original address for O, otherwise the address
	 * with a size parameter, "http://h/a.jpg" and L giving "http://h/a.jpg?size=L".
	 */
	public static String mergeImageUrl(String url, ImageType type) {
		if (url == null || url.length() == 0 || type == null || type == ImageType.O)
			return url;
		return url + (url.contains("?") ? "&" : "?") + "size=" + type.name();
	}
}
