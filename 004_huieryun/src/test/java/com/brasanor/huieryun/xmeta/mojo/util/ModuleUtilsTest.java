/*
 * Checks that ModuleUtils maps an artifactId suffix to its ModuleType, or to null when no known
 * suffix is there. It also checks that convertArtifactIdAs swaps the suffix for another type's.
 */
package com.brasanor.huieryun.xmeta.mojo.util;

import com.brasanor.huieryun.meta.annotation.ModuleType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * 模块类型由artifactId的后缀识别：stdeo要先于eo匹配
 */
class ModuleUtilsTest {

    @Test
    void moduleTypeFromArtifactIdSuffix() {
        assertEquals(ModuleType.STDEO, ModuleUtils.getModuleType("demo-centerstdeo"));
        assertEquals(ModuleType.EO, ModuleUtils.getModuleType("demo-centereo"));
        assertEquals(ModuleType.API, ModuleUtils.getModuleType("demo-centerapi"));
        assertNull(ModuleUtils.getModuleType("demo-center"));
        // "api" is replaced by "biz"; an artifactId without a known suffix gives null.
        assertEquals("demo-centerbiz", ModuleUtils.convertArtifactIdAs("demo-centerapi", ModuleType.BIZ));
        assertNull(ModuleUtils.convertArtifactIdAs("demo-center", ModuleType.BIZ));
    }
}
