/*
 * Shared relative paths, file suffixes and keys for the plugin, with the paths built from the
 * platform separator so they join directly onto a module base directory; on Unix, XMETA_GEN_ROOT
 * is "src/main/xmeta_gen" and META_DIR is "src/main/resources/xmeta". Interface fields are
 * implicitly public static final.
 */
package com.brasanor.huieryun.xmeta.mojo;

import java.io.File;

public interface MetaConsts {

    String FS = File.separator;

    String BUNDLE_ARTIFACT_KEY = "-bundle-";
    String RES_DIR = "src"+FS+"main"+FS+"resources";
    String META_DIR = RES_DIR+FS+"xmeta";
    String META_YAML_SUFFIX = ".xmeta.yaml";

    String XMETA_GEN_DIR = "xmeta_gen";
    String XMETA_GEN_ROOT = "src"+FS+"main"+FS+XMETA_GEN_DIR;
    String DO_YAML_SUFFIX = ".yaml";

    String SRC_MAIN_JAVA = "src"+FS+"main"+FS+"java";
    String PAAS_YAML_SUFFIX = ".paas.yaml";
    String TARGET_CLASSES = "target"+FS+"classes";

    String TRANSIENT = "@Transient";
    String SYSTEM_PARAM_PREFIX = "xmeta.";
    String SYSTEM_PARAM_SUFFIX4SKIP_GEN = "skipGen";


    String IMPORT_DIR_ROOT = "paas_import";
    String IMPORT_DIR_DO = IMPORT_DIR_ROOT+FS+"data-obj";
    String IMPORT_YAML_BY_CODE = IMPORT_DIR_ROOT+FS+"yaml-by-code";
    String IMPORT_YAML_FROM_DEP = IMPORT_DIR_ROOT+FS+"yaml-from-dep";

    String BUNDLE_SUMMARY_YAML = "bundle.yaml";

}
