package com.zalnevia.widget.matisse.engine.impl

/**
 * The picker's image engine. The system picker draws its own thumbnails, so it loads nothing.
 */
class GlideEngine
