/*
 * Path constants shared by the mojos, built with the platform separator, so, for example,
 * XMETA_GEN_ROOT is src/main/xmeta_gen on Unix.
 */
package com.brasanor.huieryun.xmeta.mojo;

import java.io.File;

public interface MetaConsts {
    String FS = File.separator;

    String META_DIR = "src" + FS + "main" + FS + "resources" + FS + "xmeta";
    String META_YAML_SUFFIX = ".xmeta.yaml";

    String XMETA_GEN_DIR = "xmeta_gen";
    String XMETA_GEN_ROOT = "src" + FS + "main" + FS + XMETA_GEN_DIR;
}
