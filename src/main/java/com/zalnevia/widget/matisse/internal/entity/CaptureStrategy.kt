package com.zalnevia.widget.matisse.internal.entity

/**
 * Where a photo taken in the picker goes: the public Pictures folder when isPublic, else the
 * app's own; authority names the FileProvider that shares it with the camera.
 */
class CaptureStrategy(val isPublic: Boolean, val authority: String)
