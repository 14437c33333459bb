package com.branelor.modules.magazinestore;

/** Named by SCPage; its module is not part of this app. */
public class MagazineInfo {
}
