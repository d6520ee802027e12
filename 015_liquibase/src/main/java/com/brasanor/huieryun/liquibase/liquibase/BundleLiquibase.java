/*
 * Extends Liquibase so that each request for the change log also collects SQL and procedure
 * scripts under db/changelog/sql from every matching context-class-loader resource, whether an
 * exploded directory, a plain jar or a Spring Boot BOOT-INF/classes layout. getDatabaseChangeLog
 * drives the work: it builds a bundle dependency map, visits each script directory URL in path
 * order, derives a bundle key from the URL and passes it to appendScript2ChangeLog. That method
 * walks the jar entries or the directory tree and calls appendChangeLog once per script, which
 * builds a generated change set. The dependency map is shared mutable state: appending a bundle
 * removes its key from every dependency list, and processWaitingMap relies on this to release
 * dependants in later rounds.
 */
package com.brasanor.huieryun.liquibase.liquibase;

import com.brasanor.huieryun.liquibase.dto.response.BundleBaseSettingRespDto;
import com.brasanor.huieryun.liquibase.reader.AbstractBundleReader;
import com.brasanor.huieryun.liquibase.reader.LiquibaseBaseReader;
import com.brasanor.huieryun.liquibase.utils.MapUtils;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import liquibase.Liquibase;
import liquibase.change.core.SQLFileChange;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.Database;
import liquibase.database.DatabaseConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ResourceAccessor;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundleLiquibase extends Liquibase {
	protected static final Logger LOGGER = LoggerFactory.getLogger(BundleLiquibase.class);
	public static final char DIR_SEPERATOR_CHAR = '/';
	public static final String DIR_SEPERATOR = String.valueOf(DIR_SEPERATOR_CHAR);
	public static final String FILE_SEPERATOR = "-";
	public static final String LIQUIBASE_DIR = "db/changelog";
	public static final String SQL_DIR = "db/changelog/sql";
	public static final String JAR_FILE_TAG = ".jar!/";

	public static final String BOOT_INF = "BOOT-INF";

	public static final String JAR_PATH_FILE_TAG = "!/BOOT-INF/";
	public static final String BOOT_INF_SQL_DIR = "BOOT-INF/classes/db/changelog/sql";
	/**
	 * Needs at least two digit groups, so "1.2.0" or "3.10" match but a lone "2" does not; the dot
	 * is unescaped and so matches any character.
	 */
	public static Pattern VERSION_PATTERN = Pattern.compile("[0-9]+(.[0-9]+)+");

	/**
	 * The constructors only delegate; scripts are collected when getDatabaseChangeLog is called.
	 */
	public BundleLiquibase(String changeLogFile, ResourceAccessor resourceAccessor, DatabaseConnection conn) throws LiquibaseException {
		super(changeLogFile, resourceAccessor, conn);
	}

	public BundleLiquibase(String changeLogFile, ResourceAccessor resourceAccessor, Database database) {
		super(changeLogFile, resourceAccessor, database);
	}

	public BundleLiquibase(DatabaseChangeLog changeLog, ResourceAccessor resourceAccessor, Database database) {
		super(changeLog, resourceAccessor, database);
	}

	@Override
	public DatabaseChangeLog getDatabaseChangeLog() throws LiquibaseException {
		LOGGER.info("收集DatabaseChangeLog");
		// 收集bundle依赖链
		Map<String, List<String>> dependenceMap = collectBundleDependenceChain();
		LOGGER.info("依赖链：{}", dependenceMap);
		// The configured master change log is loaded first; generated change sets are appended to
		// it, and so are the master's own change sets that get reordered below.
		DatabaseChangeLog databaseChangeLog = super.getDatabaseChangeLog();
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			Enumeration<URL> sqlDir = classLoader.getResources(SQL_DIR);

			LOGGER.info("是否有文件：{}", sqlDir.hasMoreElements());
			// Keyed by URL path so directories are processed in lexical path order rather than in
			// the class loader's enumeration order.
			TreeMap<String, URL> sqlDirMap = new TreeMap<>();
			while (sqlDir.hasMoreElements()) {
				URL url = sqlDir.nextElement();
				sqlDirMap.put(url.getPath(), url);
			}

			sqlDirMap.forEach((key, url) -> {
				LOGGER.info("当前目录：{}", url.getPath());
				String bundleKey = resolveBundleKey(url);
				appendScript2ChangeLog(databaseChangeLog, url, dependenceMap, bundleKey);
			});

			// List.sort is stable, so change sets that share a generated yaml path, meaning
			// scripts from the same subdirectory, keep the order they were appended in.
			databaseChangeLog.getChangeSets().sort(Comparator.comparing(ChangeSet::getFilePath));
			databaseChangeLog.getChangeSets().stream().forEach(changeSet -> {
				LOGGER.info("changeSet集合:{}", changeSet.getFilePath());
				changeSet.getChanges().stream().forEach(change -> {
					if (!(change instanceof SQLFileChange)) {
						return;
					}
					SQLFileChange sqlFileChange = (SQLFileChange) change;
					LOGGER.info("- - change集合:{}", sqlFileChange.getPath());
				});
			});
		}catch (IOException e) {
			// The error is only logged; whatever was appended before the failure is still
			// returned.
			LOGGER.warn("读取liquibase脚本资源异常：", e);
		}

		return databaseChangeLog;
	}

	/**
	 * 过滤掉被依赖，但在等待集合中找不到的bundle
	 *
	 * @param dependenceMap 依赖链
	 * @param waitMap       等待集合
	 */
	public static void filterDependedNotInWaitMap(Map<String, List<String>> dependenceMap, Map<String, URL> waitMap) {
		dependenceMap.values().forEach(list -> {
			int i = 0;
			// The index advances only when an entry is kept, because remove(i) shifts later items
			// left; e.g. [a,b,c] with waitMap {b} becomes [b].
			while (i < list.size()) {
				String depended = list.get(i);
				if (waitMap.containsKey(depended)) {
					i++;
					continue;
				}
				list.remove(i);
			}
		});
	}

	/**
	 * 处理等待集合
	 *
	 * @param dependenceMap     依赖关系链
	 * @param waitMap           等待集合
	 * @param databaseChangeLog 日志对象
	 */
	private void processWaitingMap(Map<String, List<String>> dependenceMap, Map<String, URL> waitMap,
								   DatabaseChangeLog databaseChangeLog) {
		// Ends the recursion; each round passes only the bundles still blocked.
		if (waitMap.isEmpty()) {
			return;
		}

		LOGGER.info("等待集：{}", waitMap);

		Map<String, URL> newWaitMap = Maps.newHashMap();
		waitMap.forEach((bundleKey, url) -> {
			// 被依赖的bundle，sql添加到databaseChangeLog
			if (CollectionUtils.isEmpty(dependenceMap.get(bundleKey))) {
				appendScript2ChangeLog(databaseChangeLog, url, dependenceMap, bundleKey);
			} else if (waitMap.containsKey(bundleKey)) {
				// Bundles with this prefix are appended even while their dependencies are still
				// pending.
				if (bundleKey.startsWith("yundt-cube-center")) {
					appendScript2ChangeLog(databaseChangeLog, url, dependenceMap, bundleKey);
				} else {
					//有依赖，先暂存到下一次等待集
					newWaitMap.put(bundleKey, url);
				}
			}
		});

		// 继续处理
		processWaitingMap(dependenceMap, newWaitMap, databaseChangeLog);
	}
	public static JarFile getJar(URL url) throws IOException {
		// Keeps everything up to and including the last "!/", e.g.
		// "jar:file:/app/a.jar!/db/changelog/sql" becomes "jar:file:/app/a.jar!/", which names the
		// jar root.
		String sURL = url.toString().substring(0, url.toString().lastIndexOf("!/") + 2);
		LOGGER.info("JAR路径：{}", sURL);
		URL jarURL = new URL(sURL);
		JarURLConnection jarCon = (JarURLConnection)jarURL.openConnection();
		JarFile jarFile = jarCon.getJarFile();
		return jarFile;
	}
	/**
	 * 添加sql脚本
	 *
	 * @param databaseChangeLog 目标databaseChangeLog对象
	 * @param url         源文件
	 * @param dependenceMap     依赖链
	 * @param bundleKey
	 */
	private void appendScript2ChangeLog(DatabaseChangeLog databaseChangeLog, URL url,
										Map<String, List<String>> dependenceMap, String bundleKey) {
		try {
			String path = url.getPath();

			// jar包内的sql目录，遍历jar条目处理
			if (path.indexOf(JAR_FILE_TAG) != -1) {
				JarFile jarFile = getJar(url);
				Enumeration<JarEntry> enumeration = jarFile.entries();
				// Sorting entries by name fixes the append order inside a jar. Every entry of the
				// jar is scanned, not only those under the URL's directory.
				TreeMap<String, JarEntry> treeMap = new TreeMap<>();
				while (enumeration.hasMoreElements()) {
					JarEntry jarEntry = enumeration.nextElement();
					treeMap.put(jarEntry.getName(), jarEntry);
				}
				treeMap.forEach((key, jarEntry) -> {
					if (!jarEntry.getName().startsWith(BOOT_INF)) {
						if (jarEntry.getName().startsWith(SQL_DIR)) {
							if (jarEntry.isDirectory()) {
								LOGGER.info("jar包内目录：{}", jarEntry.getName());
							} else {
								LOGGER.info("直接路径下：{}", jarEntry.getName());
								// The id comes from the subdirectories below db/changelog/sql; the
								// remaining name keeps its leading "/", which appendChangeLog
								// strips.
								appendChangeLog(databaseChangeLog, getDirPreFix(jarEntry.getName()),
								  getChangeLogParameters(), jarEntry.getName().replace(SQL_DIR, ""));
							}
						}
					} else {
						// SpringBoot打包jar内部的sql路径处理
						if (jarEntry.getName().startsWith(BOOT_INF_SQL_DIR)) {
							if (jarEntry.isDirectory()) {
								LOGGER.info("jar包内目录：{}", jarEntry.getName());
							} else {
								LOGGER.info("BOOT-INF/classes/路径下：{}", jarEntry.getName());
								// The BOOT-INF prefix is rewritten first so getDirPreFix still
								// skips exactly the db, changelog and sql segments.
								appendChangeLog(databaseChangeLog, getDirPreFix(jarEntry.getName().replace(BOOT_INF_SQL_DIR, SQL_DIR)),
								  getChangeLogParameters(), jarEntry.getName().replace(BOOT_INF_SQL_DIR, ""));
							}
						}
					}

				});
			  } else{
			// Exploded classpath directory, e.g. a build output folder, read through the file
			// system.
			File dir = new File(url.toURI());
			if (dir.exists() && dir.isDirectory()) {
				recurseSysFile(databaseChangeLog, bundleKey, dir);
			}
			}

			// 有本bundle的依赖，删除本bundle
			dependenceMap.values().forEach((list -> list.remove(bundleKey)));
		} catch (Exception e) {
			LOGGER.warn("读取URL异常2：", e);
		}
	}

	/**
	 * Joins the segments between the third one and the file name with "-"; e.g.
	 * "db/changelog/sql/v1/user/a.sql" gives "v1-user", while "db/changelog/sql/a.sql" gives "".
	 */
	private static String getDirPreFix(String jarName) {
		String[] dirPaths = jarName.replace("\\", DIR_SEPERATOR).split(DIR_SEPERATOR);
		StringBuilder dirPrefix = new StringBuilder();
		for (int i = 3; i < dirPaths.length - 1; i++) {
			dirPrefix.append(dirPaths[i]).append(FILE_SEPERATOR);
		}
		LOGGER.info("sql脚本相对路径前缀：{}", dirPrefix);
		if (dirPrefix.length() == 0) return "";
		return dirPrefix.deleteCharAt(dirPrefix.length() - 1).toString();
	}

	/**
	 * 递归添加目录内的sql脚本
	 *
	 * @param databaseChangeLog
	 * @param dir
	 */
	private void recurseSysFile(DatabaseChangeLog databaseChangeLog, String bundleKey, File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				LOGGER.info("目录：{}", file.getPath());
				recurseSysFile(databaseChangeLog, bundleKey, file);
			} else {
				LOGGER.info("当前sql文件：{}", file.getName());
				// Splits the directory path on "db/changelog/sql/"; for
				// ".../classes/db/changelog/sql/v1/user" item 1 is "v1/user", giving id "v1-user"
				// and name "v1/user/a.sql", the same ids the jar branch produces.
				String[] dirPathItems = dir.getPath().replace("\\", DIR_SEPERATOR).split(SQL_DIR + DIR_SEPERATOR);
				if (dirPathItems == null || dirPathItems.length < 2) {
					// With no second item the directory is either the sql root itself, whose files
					// get an empty id, or unrelated, and then the file is skipped.
					if (dir.getPath().replace("\\", DIR_SEPERATOR).endsWith(SQL_DIR)) {
						appendChangeLog(databaseChangeLog, "", getChangeLogParameters(), file.getName());
					}
					continue;
				}

				appendChangeLog(databaseChangeLog, dirPathItems[1].replace(DIR_SEPERATOR, FILE_SEPERATOR),
				  getChangeLogParameters(), dirPathItems[1] + DIR_SEPERATOR + file.getName());
			}
		}
	}

	/**
	 * 从URL中解析bundleKey
	 *
	 * @param url url信息
	 * @return bundleKey
	 */
	private String resolveBundleKey(URL url) {
		String[] urlPathItems = url.getPath().split(DIR_SEPERATOR);
		String bundleKey = "";
		// For exploded builds the bundle is the path segment just before the first "target"
		// segment; without one the key stays "".
		if (url.getPath().indexOf(JAR_FILE_TAG) == -1) {
			for (int i = 0; i < urlPathItems.length; i++) {
				if ("target".equals(urlPathItems[i])) {
					bundleKey = AbstractBundleReader.removeAfterFix(urlPathItems[i - 1]);
					break;
				}
			}
		} else {
			bundleKey = collecteBundleKey(url.getPath());
		}
		return bundleKey;
	}

	/**
	 * 收集bundleKey
	 *
	 * @param path path路径
	 * @return bundleKey
	 */
	private static String collecteBundleKey(String path) {
		String bundleKey = "";
		int lastIndex = path.lastIndexOf(JAR_FILE_TAG);
		if (lastIndex != -1) {
			LinkedList<Character> characters = new LinkedList<>();
			StringBuilder sb = new StringBuilder();
			char[] chs = path.toCharArray();
			// Walks back from just before ".jar!/" to the previous "/", collecting the jar's base
			// name, e.g. "user-center-service-1.2.0".
			for (int i = lastIndex - 1; i > 0 && chs[i] != DIR_SEPERATOR_CHAR; i--) {
				characters.addFirst(chs[i]);
			}

			for (char ch : characters) {
				sb.append(ch);
			}

			bundleKey = sb.toString();

			StringBuilder finalBundleKey = new StringBuilder();
			// 遇到版本号段即停止，只保留版本号之前的部分
			for (String item : bundleKey.split(FILE_SEPERATOR)) {
				if (VERSION_PATTERN.matcher(item).matches()) {
					break;
				}

				finalBundleKey.append(item).append(FILE_SEPERATOR);
			}

			bundleKey = AbstractBundleReader.removeAfterFix(finalBundleKey.deleteCharAt(finalBundleKey.length() - 1).toString());
		}

		return bundleKey;
	}

	/**
	 * 收集bundle依赖链，返回bundle结果：key-> bundleKey , value -> 依赖集合
	 *
	 * @return 返回bundle依赖链
	 */
	private Map<String, List<String>> collectBundleDependenceChain() {
		Map<String, BundleBaseSettingRespDto> artifactMap = new LiquibaseBaseReader().process(false);
		Map<String, List<String>> dependenceMap = Maps.newHashMap();
		artifactMap.forEach((key, value) -> {

            // Artifacts without base settings or dependencies get no entry, which later reads as
            // having no dependencies.
            if (value.getBase() == null || !CollectionUtils.isNotEmpty(value.getBase().getDependencies())) {
                return;
            }

			String sourceBundleKey = AbstractBundleReader.removeAfterFix(value.getArtifactId());
			value.getBase().getDependencies().forEach(bundleBaseDto -> {
				String targetBundleKey = AbstractBundleReader.removeAfterFix(bundleBaseDto.getArtifactId());

				// 自身依赖，可以过滤掉，存在，不影响添加顺序
				if (targetBundleKey.equals(sourceBundleKey)) {
					return;
				}

				MapUtils.appendUnique2ListMap(sourceBundleKey, dependenceMap, targetBundleKey);

			});
		});

		return dependenceMap;
	}

	/**
	 * 追加子changeLog脚本
	 *
	 * @param databaseChangeLog     目标databaseChangeLog对象
	 * @param id
	 * @param changeLogParameters
	 * @param fileName              sql脚本文件名
	 */
	private void appendChangeLog(DatabaseChangeLog databaseChangeLog, String id, ChangeLogParameters changeLogParameters, String fileName) {
		// Other files, such as yaml or readme files in the script tree, are ignored.
		if (!fileName.endsWith(".sql") && !fileName.endsWith(".procedure")) {
			return;
		}
        if (fileName.startsWith(DIR_SEPERATOR)) {
            fileName = fileName.substring(1);
        }
		DatabaseChangeLog curDatabaseChangeLog = new DatabaseChangeLog();
		curDatabaseChangeLog.setRootChangeLog(databaseChangeLog);
		// Example: id "v1-user" gives "db/changelog/db.changelog-v1-user.yaml", so scripts from
		// one subdirectory share a path and sort together; an empty id gives
		// "db/changelog/db.changelog-.yaml".
		curDatabaseChangeLog.setPhysicalFilePath(String.format("%s%sdb.changelog-%s.yaml", LIQUIBASE_DIR, DIR_SEPERATOR, id));
		curDatabaseChangeLog.setContexts(databaseChangeLog.getContexts());
		curDatabaseChangeLog.setChangeLogParameters(changeLogParameters);
		// Liquibase tracks executed change sets by id, author and file path, so changing how the
		// id or physical path is built makes already-run scripts look new. The replace removes
		// every ".sql" in the name, and ".procedure" names keep their suffix.
		ChangeSet changeSet = new ChangeSet(String.format("%s-%s", id, fileName
		  .replace(".sql", "")), "bundle-insert", false, false, curDatabaseChangeLog.getPhysicalFilePath(), null,
		  null, curDatabaseChangeLog);
		changeSet.setChangeLogParameters(changeLogParameters);

		changeSet.addChange(
		  createSQLFileChange("mysql,mariadb", "utf-8", String.format("sql%s%s", DIR_SEPERATOR, fileName), true));

		databaseChangeLog.addChangeSet(changeSet);

	}

	public SQLFileChange createSQLFileChange(String dbms, String encoding, String path, Boolean relativeToChangelogFile) {
		SQLFileChange sqlFileChange = new SQLFileChange();
		sqlFileChange.setEncoding(encoding);
		// The dbms list limits execution to MySQL and MariaDB databases; on any other database
		// these changes are skipped.
		sqlFileChange.setDbms(dbms);
		sqlFileChange.setPath(path);
		if (path.endsWith(".procedure")) {
			// Procedure bodies contain ";", so statements are split on "//" instead.
			sqlFileChange.setEndDelimiter("//");
		}
		sqlFileChange.setRelativeToChangelogFile(relativeToChangelogFile);
		sqlFileChange.setResourceAccessor(this.getResourceAccessor());
		return sqlFileChange;
	}
}
