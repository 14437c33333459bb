package com.branelor.dynamiclink.firebase

import com.branelor.dynamiclink.DynamicLinkController

/** Looked up by reflection from DynamicLinks.kt when Play Services are available. */
fun getInstance(): DynamicLinkController = FirebaseDynamicLinkController()
