/*
 * Checks that enabling bundle.liquibase runs SQL scripts found inside jars on the classpath when
 * the application starts, against MariaDB at the URL below. The test builds two jars at run time,
 * one plain and one in Spring Boot layout, each holding one script under
 * db/changelog/sql/liquibasedemo. It exposes them through a URLClassLoader that serves as both the
 * context loader and the resource loader, starts a non-web application, and then checks the bean
 * type, the created table and the changelog rows.
 */
package com.brasanor.huieryun.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import liquibase.integration.spring.SpringLiquibase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.DefaultResourceLoader;

class LiquibaseAutoConfigurationTest {
    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

    @Configuration
    @EnableAutoConfiguration
    static class App {
    }

    @Test
    void bundleScriptsOfAJarRunAgainstMariadbAtStart(@TempDir Path dir) throws Exception {
        // Earlier rows in DATABASECHANGELOG would make Liquibase treat the scripts as already run,
        // so both tables and those rows are removed first.
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS t_liquibase_bundle_demo");
            s.execute("DROP TABLE IF EXISTS t_liquibase_boot_demo");
            // The changelog table exists only after a first Liquibase run, so the delete is
            // guarded by a metadata lookup.
            try (ResultSet rs = c.getMetaData().getTables("test", null, "DATABASECHANGELOG", null)) {
                if (rs.next()) {
                    s.execute("DELETE FROM DATABASECHANGELOG WHERE ID LIKE 'liquibasedemo%'");
                }
            }
        }
        File jar = dir.resolve("bundle-liquibasedemo-1.0.0.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Each folder is added as its own entry, so lookups of directory paths resolve inside
            // the jar as well as lookups of files.
            for (String d : new String[] {"db/", "db/changelog/", "db/changelog/sql/", "db/changelog/sql/liquibasedemo/"}) {
                out.putNextEntry(new JarEntry(d));
            }
            out.putNextEntry(new JarEntry("db/changelog/sql/liquibasedemo/create_demo.sql"));
            out.write("CREATE TABLE t_liquibase_bundle_demo (id BIGINT PRIMARY KEY, name VARCHAR(64));"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // a Spring Boot jar holds its scripts under BOOT-INF/classes
        File bootJar = dir.resolve("bundle-bootdemo-1.0.0.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(bootJar))) {
            for (String d : new String[] {"BOOT-INF/", "BOOT-INF/classes/", "BOOT-INF/classes/db/", "BOOT-INF/classes/db/changelog/",
                    "BOOT-INF/classes/db/changelog/sql/", "BOOT-INF/classes/db/changelog/sql/liquibasedemo/"}) {
                out.putNextEntry(new JarEntry(d));
            }
            out.putNextEntry(new JarEntry("BOOT-INF/classes/db/changelog/sql/liquibasedemo/create_boot_demo.sql"));
            out.write("CREATE TABLE t_liquibase_boot_demo (id BIGINT PRIMARY KEY);".getBytes(StandardCharsets.UTF_8));
        }

        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // The boot jar is exposed through a jar: URL rooted at BOOT-INF/classes/, so its script
        // appears at the same db/changelog path as the plain jar's. The current loader stays the
        // parent, so application classes still resolve.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL(),
                new URL("jar:" + bootJar.toURI() + "!/BOOT-INF/classes/")}, previous)) {
            // Code that uses the thread's context loader sees the two jars only while this is set.
            // The finally block restores the old loader even if startup fails.
            Thread.currentThread().setContextClassLoader(loader);
            try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class)
                    .resourceLoader(new DefaultResourceLoader(loader))
                    .web(WebApplicationType.NONE)
                    .run("--spring.datasource.url=" + URL, "--spring.datasource.username=root",
                            "--spring.datasource.password=", "--bundle.liquibase.enable=true")) {
                // The scripts run during startup. The context is closed as soon as the bean type
                // has been checked.
                assertTrue(context.getBean(SpringLiquibase.class) instanceof com.brasanor.huieryun.liquibase.liquibase.BundleSpringLiquibase);
            }
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }

        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
            // The insert succeeds only if the bundle script created the table.
            s.execute("INSERT INTO t_liquibase_bundle_demo VALUES (1, 'a')");
            try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM DATABASECHANGELOG WHERE ID LIKE 'liquibasedemo%'")) {
                rs.next();
                // One changelog row is expected for each script, so 2 means both jars' scripts
                // ran.
                assertEquals(2, rs.getInt(1));
            }
            // Both tables are dropped so that a later run can create them again.
            s.execute("DROP TABLE t_liquibase_bundle_demo");
            s.execute("DROP TABLE t_liquibase_boot_demo");
        }
    }
}
