/*
 * Extends the bundle coordinates with the list of bundles it depends on.
 */
package com.brasanor.huieryun.liquibase.dto.response;

import com.brasanor.huieryun.liquibase.dto.BundleBaseDto;

import java.util.List;

/**
 * 〈功能包描述（META-INF/bundle-base.json）〉<br>
 */
public class BundleBaseRespDto extends BundleBaseDto {
    private static final long serialVersionUID = 1L;

    /**
     * 依赖的功能包
     */
    private List<BundleBaseDto> dependencies;

    /**
     * Entries are plain BundleBaseDto, so each holds only coordinates and carries no dependencies
     * of its own; the list is null when not set.
     */
    public List<BundleBaseDto> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<BundleBaseDto> dependencies) {
        this.dependencies = dependencies;
    }
}
