package com.branelor.modules.feedback;

/** Named by SCPage; its module is not part of this app. */
public class LocationModel {
}
