/*
 * Reads definition files into MetaYaml objects and sorts their type definitions into a map of
 * TypeDefBucket keyed by clazz. Callers may pass the same map across calls, so buckets accumulate
 * over all files. File order decides which definition ends up as a bucket's base.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.xmeta.util.FileLocation;
import com.brasanor.huieryun.xmeta.util.LogUtil;
import com.brasanor.huieryun.xmeta.util.YamlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaYamlLoader {

	/**
	 * A file that fails to parse is logged and skipped. fileLocation is set before merging so that
	 * its container name reaches each definition.
	 */
	public static void loadTypeDefs(List<FileLocation> yamlFiles,
			Map<String, TypeDefBucket> mapTypeDef) throws IOException {
		for(FileLocation fileLocation : yamlFiles) {
			MetaYaml metaYaml = loadMetaYaml(fileLocation);
			if(metaYaml != null) {
				metaYaml.setFileLocation(fileLocation);
				mergeMetaYaml(metaYaml, mapTypeDef);
			} else {
				LogUtil.info("Fodel定义解析失败,已忽略:"+fileLocation.getFullPath());
			}
			
		}
	}

	public static MetaYaml loadMetaYaml(FileLocation fileLocation) {
		if(LogUtil.isDebugEnabled()) {
			LogUtil.debug("解析yaml文件:{}", fileLocation.getFullPath());
		}
		MetaYaml metaYaml = null;
		try {
			// DIR reads the file at its full path; JAR reads the entry filePath from the archive
			// at containerPath. Any other container type, and any exception, leaves the result
			// null.
			switch (fileLocation.getContainerType()) {
			case DIR:
				metaYaml = YamlUtils.loadYaml(fileLocation.getFullPath(), MetaYaml.class);
				break;
			case JAR:
				metaYaml = YamlUtils.loadYamlFromZipEntry(fileLocation.getContainerPath(),
						fileLocation.getFilePath(), MetaYaml.class);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.warn("Fodel定义解析出错:" + fileLocation.getFullPath(), e);
		}
		return metaYaml;
	}

	/**
	 * No FileLocation is set here, so definitions get a null container name. Unreadable files come
	 * back null from YamlUtils and are skipped here.
	 */
	public static Map<String, TypeDefBucket> loadTypeDefs(List<String> yamlFiles) throws IOException {
		Map<String, TypeDefBucket> typeDefBuckets = new HashMap<String, TypeDefBucket>();
		for (String filePath : yamlFiles) {
			MetaYaml metaYaml = YamlUtils.loadYaml(filePath, MetaYaml.class);
			if (metaYaml != null) {
				mergeMetaYaml(metaYaml, typeDefBuckets);
			}
		}
		return typeDefBuckets;
	}
	
	public static void mergeMetaYaml(MetaYaml metaYaml, Map<String, TypeDefBucket> mapTypeDef) {
		String containerName = null;
		if(metaYaml.getFileLocation() != null) {
			containerName = metaYaml.getFileLocation().getContainerName();
		}
		// Singles must be folded into the lists first, or eo, apiDto and bizDto would not be
		// merged.
		metaYaml.mergeOne2List();
		merge(containerName, metaYaml.getEos(), ObjectType.EO, ModuleType.BIZ, mapTypeDef);
		merge(containerName, metaYaml.getApiDtos(), ObjectType.DTO, ModuleType.API, mapTypeDef);
		merge(containerName, metaYaml.getBizDtos(), ObjectType.DTO, ModuleType.BIZ, mapTypeDef);
	}

	private static void merge(String containerName, List<TypeDefYaml> typeDefYamls, ObjectType objectType, ModuleType moduleType,
			Map<String, TypeDefBucket> mapTypeDef) {
		if(typeDefYamls != null) {
			for(TypeDefYaml typeDefYaml : typeDefYamls) {
				typeDefYaml.setContainerName(containerName);
				// The first definition seen for a clazz fixes its bucket's objectType. A later
				// definition of another kind joins that bucket under the bucket's rules.
				TypeDefBucket typeDefBucket = mapTypeDef.get(typeDefYaml.getClazz());
				if(typeDefBucket == null) {
					typeDefBucket = new TypeDefBucket();
					typeDefBucket.setObjectType(objectType);
					mapTypeDef.put(typeDefYaml.getClazz(), typeDefBucket);
				}
				typeDefBucket.addTypeDef(typeDefYaml, moduleType);
			}
		}
	}

}
