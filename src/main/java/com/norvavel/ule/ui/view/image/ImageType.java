package com.norvavel.ule.ui.view.image;

/**
 * The size an image is asked for: O the original, L large, SL the share size, XL extra large.
 */
public enum ImageType {
	O, L, SL, XL
}
