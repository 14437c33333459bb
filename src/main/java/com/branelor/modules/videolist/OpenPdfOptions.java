package com.branelor.modules.videolist;

/** Named by SCPage; its module is not part of this app. */
public class OpenPdfOptions {
}
