// Stand-in for the SVGA player (JitPack only, not served): a plain stand-in for the renderer; the parsed animation of one file.
package com.opensource.svgaplayer;

import java.io.File;

/**
 * The animation parsed from one file; nothing is decoded here.
 */
public class SVGAVideoEntity {
    private final File file;

    SVGAVideoEntity(File file) {
        this.file = file;
    }
}
