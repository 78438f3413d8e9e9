package com.taltator.flitrack.vts.widgets;

/**
 * The driver photo transformation under the name the driver screen uses; see ImageTransformer.
 */
public class ImageResizeTransform extends ImageTransformer {
}
