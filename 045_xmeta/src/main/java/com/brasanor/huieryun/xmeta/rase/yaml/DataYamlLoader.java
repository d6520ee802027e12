/*
 * Reads xmeta YAML files into MetaYaml objects and folds their type and API definitions into
 * caller-owned maps keyed by class name, so repeated calls accumulate into the same maps. The
 * FileLocation that loadTypeDefs attaches to each MetaYaml is what the merge methods later read to
 * stamp a container name on every definition. mergeEoDtoMetaYaml files EO definitions as
 * BIZ-module entries and API DTOs as API-module entries in TypeDefBucket values. mergeApiMetaYaml
 * does the same for API definitions in ApiDefBucket values.
 */
package com.brasanor.huieryun.xmeta.rase.yaml;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.xmeta.util.FileLocation;
import com.brasanor.huieryun.xmeta.util.LogUtil;
import com.brasanor.huieryun.xmeta.util.YamlUtils;
import com.brasanor.huieryun.xmeta.yaml.ApiDefYaml;
import com.brasanor.huieryun.xmeta.yaml.MetaYaml;
import com.brasanor.huieryun.xmeta.yaml.TypeDefBucket;
import com.brasanor.huieryun.xmeta.yaml.TypeDefYaml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class DataYamlLoader {

	public static List<MetaYaml> loadTypeDefs(List<FileLocation> yamlFiles) throws IOException {
		List<MetaYaml> metaYamlList = new ArrayList<>();
		for (FileLocation fileLocation : yamlFiles) {
			MetaYaml metaYaml = null;
			try {
				// Directory files are read by full path, and jar files by jar path plus entry
				// path. Any other container type leaves metaYaml null, so the file is skipped
				// below.
				switch (fileLocation.getContainerType()) {
					case DIR:
						metaYaml = YamlUtils.loadYaml(fileLocation.getFullPath(), MetaYaml.class);
						break;
					case JAR:
						metaYaml = YamlUtils.loadYamlFromZipEntry(fileLocation.getContainerPath(), fileLocation.getFilePath(), MetaYaml.class);
						if (metaYaml != null) {
							// API definitions from jar files are discarded, so only their type
							// definitions take part in later merges.
							metaYaml.getApis().clear();
							metaYaml.setApis(null);
						}
						break;
					default:
						LogUtil.warn("未知dataYaml定义的文件容器类型:" + fileLocation.getContainerType());
						break;
				}
			} catch (Exception e) {
				LogUtil.warn("dataYaml定义解析出错:" + fileLocation.getFullPath(), e);
			}
			if (metaYaml != null) {
				metaYaml.setFileLocation(fileLocation);
				metaYamlList.add(metaYaml);
			} else {
				LogUtil.warn("dataYaml定义解析失败,已忽略:" + fileLocation.getFullPath());
			}
		}

		return metaYamlList;
	}

	public static void mergeEoDtoMetaYaml(MetaYaml metaYaml, Map<String, TypeDefBucket> mapTypeDef) {
		String containerName = null;
		if (metaYaml.getFileLocation() != null) {
			containerName = metaYaml.getFileLocation().getContainerName();
		}
		metaYaml.mergeOne2List();
		merge(containerName, metaYaml.getEos(), ObjectType.EO, ModuleType.BIZ, mapTypeDef);
		merge(containerName, metaYaml.getApiDtos(), ObjectType.DTO, ModuleType.API, mapTypeDef);
	}

	private static void merge(String containerName, List<TypeDefYaml> typeDefYamls, ObjectType objectType, ModuleType moduleType, Map<String, TypeDefBucket> mapTypeDef) {
		if (typeDefYamls != null) {
			for (TypeDefYaml typeDefYaml : typeDefYamls) {
				typeDefYaml.setContainerName(containerName);
				// The bucket's object type is set only when the bucket is created, so the first
				// definition of a class decides it. An EO followed by a DTO with the same class
				// gives one EO bucket holding both, tagged BIZ and API.
				TypeDefBucket typeDefBucket = mapTypeDef.get(typeDefYaml.getClazz());
				if (typeDefBucket == null) {
					typeDefBucket = new TypeDefBucket();
					typeDefBucket.setObjectType(objectType);
					mapTypeDef.put(typeDefYaml.getClazz(), typeDefBucket);
				}
				typeDefBucket.addTypeDef(typeDefYaml, moduleType);
			}
		}
	}

    public static void mergeApiMetaYaml(MetaYaml metaYaml, Map<String, ApiDefBucket> mapApiDef) {
        String containerName = null;
        if (metaYaml.getFileLocation() != null) {
            containerName = metaYaml.getFileLocation().getContainerName();
        }
        mergeApi(containerName, metaYaml.getApis(), ObjectType.API, ModuleType.API, mapApiDef);
    }

    private static void mergeApi(String containerName, List<ApiDefYaml> apiDefYamls, ObjectType objectType, ModuleType moduleType, Map<String, ApiDefBucket> mapApiDef) {
        if (apiDefYamls != null) {
            for (ApiDefYaml apiDefYaml : apiDefYamls) {
            	// APIs whose methods list is null or empty are skipped entirely, so they get no
            	// container name and create no bucket.
            	if(CollectionUtils.isEmpty(apiDefYaml.getMethods())) {
            		continue;
            	}
                apiDefYaml.setContainerName(containerName);
                ApiDefBucket apiDefBucket = mapApiDef.get(apiDefYaml.getClazz());
                if (apiDefBucket == null) {
                    apiDefBucket = new ApiDefBucket();
                    apiDefBucket.setObjectType(objectType);
                    mapApiDef.put(apiDefYaml.getClazz(), apiDefBucket);
                }
                apiDefBucket.addApiDef(apiDefYaml, moduleType);
            }
        }
    }

}
