package com.branelor.modules.mosaic;

/** Named by SCPage; its module is not part of this app. */
public class ImgMetadata {
}
