package com.branelor.modules.order;

/** Named by SCPage; its module is not part of this app. */
public class OrderConfigInfo {
}
