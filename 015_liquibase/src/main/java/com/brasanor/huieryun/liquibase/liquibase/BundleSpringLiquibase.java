/*
 * Swaps the Liquibase object that Spring's SpringLiquibase bean builds for a BundleLiquibase,
 * giving it the bean's resource accessor and a database built with that accessor. The bean's
 * classpath-prefix setting and each changelog parameter are copied onto it, and when drop-first is
 * set every database object is dropped before the instance is returned.
 */
package com.brasanor.huieryun.liquibase.liquibase;

import java.sql.Connection;
import java.util.Map;

import liquibase.Liquibase;
import liquibase.exception.LiquibaseException;
import liquibase.integration.spring.SpringLiquibase;
import liquibase.resource.ResourceAccessor;

public class BundleSpringLiquibase extends SpringLiquibase {

    @Override
    protected Liquibase createLiquibase(Connection c) throws LiquibaseException {
        ResourceAccessor resourceAccessor = this.createResourceOpener();
        Liquibase liquibase = new BundleLiquibase(this.getChangeLog(), resourceAccessor, this.createDatabase(c, resourceAccessor));
        liquibase.setIgnoreClasspathPrefix(this.isIgnoreClasspathPrefix());
        if (this.parameters != null) {
            for (Map.Entry<String, String> entry : this.parameters.entrySet()) {
                liquibase.setChangeLogParameter(entry.getKey(), entry.getValue());
            }
        }

        if (this.isDropFirst()) {
            liquibase.dropAll();
        }
        return liquibase;
    }
}
