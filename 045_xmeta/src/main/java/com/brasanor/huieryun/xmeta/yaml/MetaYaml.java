/*
 * Root type that MetaYamlLoader binds a definition file to through YamlUtils. Besides descriptive
 * strings, it carries entity, API-DTO and business-DTO definitions, each allowed as one entry and
 * as a list. It also holds API, entity-reference and data-set lists. The loader sets fileLocation
 * after parsing, then calls mergeOne2List, which moves each single entry into its list so later
 * code reads only the lists.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.brasanor.huieryun.xmeta.util.FileLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 自描述Yaml
 */
public class MetaYaml extends BundleYaml {

	private String apiVersion;
    /**
     * 业务域
     */
    private String domain;
    /**
     * 注释描述 
     */
    private String remark;

    private String appCode;
    /**
     * 数据对象编码
     */
    private String dataObjectCode;
    /**
     * 数据对象名称
     */
    private String dataObjectName;

    /**
     * Defaults to true; because it is a Boolean it can also be set to null.
     */
    private Boolean immutable = true;

    private String dataVersion;

    
    private String serviceEndpoint;
    
    /**
     * 实体定义
     */
    private TypeDefYaml eo;
    
    /**
     * 数据传输实体定义
     */
    private TypeDefYaml apiDto;

    /**
     * 业务实体定义
     */
    private TypeDefYaml bizDto;
    /**
     * 实体定义列表
     */
    private List<TypeDefYaml> eos;
    /**
     * 数据传输实体定义列表
     */
    private List<TypeDefYaml> apiDtos;
    
    /**
     * 业务对象定义列表
     */
    private List<TypeDefYaml> bizDtos;
    
    /**
     * 接口定义列表
     */
    private List<ApiDefYaml> apis;
    
    /**
     * 实体关联定义列表
     */
    private List<EoRefsDefYaml> eoRefs;
    /**
     * 数据集定义列表
     */
    private List<DateSetDefYaml> dataSets;

    /**
     * MetaYamlLoader.loadTypeDefs with FileLocations sets this after parsing. The path-list
     * variant leaves it null, so its definitions get a null container name.
     */
    private FileLocation fileLocation;
    
    public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

    public String getDomain() {
    	return domain;
    }

    public void setDomain(String domain) {
    	this.domain = domain;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<TypeDefYaml> getEos() {
        return eos;
    }

    public void setEos(List<TypeDefYaml> eos) {
        this.eos = eos;
    }

    public List<TypeDefYaml> getApiDtos() {
        return apiDtos;
    }

    public void setApiDtos(List<TypeDefYaml> apiDtos) {
        this.apiDtos = apiDtos;
    }

    public List<TypeDefYaml> getBizDtos() {
		return bizDtos;
	}

	public void setBizDtos(List<TypeDefYaml> bizDtos) {
		this.bizDtos = bizDtos;
	}

	public FileLocation getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(FileLocation fileLocation) {
		this.fileLocation = fileLocation;
	}

	public TypeDefYaml getEo() {
		return eo;
	}

	public void setEo(TypeDefYaml eo) {
		this.eo = eo;
	}

	public TypeDefYaml getApiDto() {
		return apiDto;
	}

	public void setApiDto(TypeDefYaml apiDto) {
		this.apiDto = apiDto;
	}

	public String getDataObjectCode() {
		return dataObjectCode;
	}

	public void setDataObjectCode(String dataObjectCode) {
		this.dataObjectCode = dataObjectCode;
	}

	public String getDataObjectName() {
		return dataObjectName;
	}

	public void setDataObjectName(String dataObjectName) {
		this.dataObjectName = dataObjectName;
	}

	public Boolean getImmutable() {
		return immutable;
	}

	public void setImmutable(Boolean immutable) {
		this.immutable = immutable;
	}

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	public List<ApiDefYaml> getApis() {
		return apis;
	}

	public void setApis(List<ApiDefYaml> apis) {
		this.apis = apis;
	}

	public TypeDefYaml getBizDto() {
		return bizDto;
	}

	public void setBizDto(TypeDefYaml bizDto) {
		this.bizDto = bizDto;
	}

	public List<EoRefsDefYaml> getEoRefs() {
		return eoRefs;
	}

	public void setEoRefs(List<EoRefsDefYaml> eoRefs) {
		this.eoRefs = eoRefs;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getServiceEndpoint() {
		return serviceEndpoint;
	}

	public void setServiceEndpoint(String serviceEndpoint) {
		this.serviceEndpoint = serviceEndpoint;
	}

	public List<DateSetDefYaml> getDataSets() {
		return dataSets;
	}

	public void setDataSets(List<DateSetDefYaml> dataSets) {
		this.dataSets = dataSets;
	}

	/**
	 * Appends each single entry to the end of its list and then clears it, so a second call adds
	 * nothing. Example: eos [A, B] and eo C become eos [A, B, C] with eo null; eo null with eos
	 * null leaves eos null. mergeMetaYaml runs this before reading the lists.
	 */
	public void mergeOne2List() {
		setEos(mergeOne2List(eo, eos));
		eo = null;
		setApiDtos(mergeOne2List(apiDto, apiDtos));
		apiDto = null;
		setBizDtos(mergeOne2List(bizDto, bizDtos));
		bizDto = null;
	}

	/**
	 * Adds oneDef into listDef itself when that list exists and makes a one-element list when it
	 * is null. Returns listDef untouched when oneDef is null.
	 */
	private List<TypeDefYaml> mergeOne2List(TypeDefYaml oneDef, List<TypeDefYaml> listDef) {
		if(oneDef != null) {
			if(listDef == null) {
				listDef = new ArrayList<TypeDefYaml>();
				listDef.add(oneDef);
			} else {
				listDef.add(oneDef);
			}
		}
		return listDef;
	}
	
	
	
}
