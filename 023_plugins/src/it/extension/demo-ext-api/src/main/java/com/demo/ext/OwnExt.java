package com.demo.ext;

import com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension;
import com.demo.own.Own;

// Own is not in a dependency jar: the plugin reports its original as not loaded
@CubePropertyExtension(original = {Own.class})
public class OwnExt {
    private String extra;
}
