/*
 * Describes one data object: its identity and version strings, the file it came from, and the
 * entity, DTO and API definitions it carries. Entities and DTOs may be given both as a single
 * entry (eo, apiDto) and as lists (eos, apiDtos). readAllEos and readAllDtos return the two forms
 * as one list. immutableInstance builds one from a BundleYaml that is already marked immutable.
 */
package com.brasanor.huieryun.xmeta.yaml;

import java.util.ArrayList;
import java.util.List;

/**
 * 自描述Yaml
 *
 */
public class DataObjectYaml extends BundleYaml {
    /**
     * API 版本
     */
    private String apiVersion;
    /**
     * 业务域
     */
    private String domain;
    /**
     * 注释描述 
     */
    private String remark;
    /**
     * 数据集版本
     */
    private String dataVersion;
    /**
     * 数据对象编码
     */
    private String dataObjectCode;
    /**
     * 数据对象名称
     */
    private String dataObjectName;

    /**
     * yaml文件名
     */
    private String fileName;

    /**
     * Single DTO kept apart from apiDtos; readAllDtos appends it after the listed ones.
     */
    private DtoYaml apiDto;

    /**
     * False unless set; immutableInstance is the shown path that sets it true.
     */
    private boolean immutable;

    /**
     * 实体定义列表
     */
    private List<EoYaml> eos;
    /**
     * 数据传输实体定义列表
     */
    private List<DtoYaml> apiDtos;
    /**
     * 接口定义列表
     */
    private List<ApiDefYaml> apis;

    private EoYaml eo;

    public DataObjectYaml() {
    }

    /**
     * Passes the bundle to the BundleYaml constructor; the fields declared here all start unset.
     */
    public DataObjectYaml(BundleYaml bundleYaml)
    {
        super(bundleYaml);
    }

    public DtoYaml getApiDto() {
		return apiDto;
	}

	public void setApiDto(DtoYaml apiDto) {
		this.apiDto = apiDto;
	}

	public EoYaml getEo() {
		return eo;
	}

	public void setEo(EoYaml eo) {
		this.eo = eo;
	}

	/**
	 * The result holds the listed DTOs, then apiDto. A new list is made only when apiDtos is null;
	 * otherwise apiDto is added to that same list object. Example: apiDtos [A, B] and apiDto C
	 * give [A, B, C]; both null give an empty list.
	 */
	public List<DtoYaml> readAllDtos(){
        List<DtoYaml> apiDtos = getApiDtos();
        if(apiDtos == null){
            apiDtos = new ArrayList<>();
        }
        if(apiDto != null){
            apiDtos.add(apiDto);
        }
        return apiDtos;
    }

    /**
     * Works like readAllDtos for entities: eos [E1] and eo E2 give [E1, E2]. The add goes into the
     * eos list itself when that list exists.
     */
    public List<EoYaml> readAllEos(){
        List<EoYaml> eos = getEos();
        if(eos == null){
            eos = new ArrayList<>();
        }
        if(eo != null){
            eos.add(eo);
        }
        return eos;
    }

    public static DataObjectYaml immutableInstance(BundleYaml bundleYaml) {
        DataObjectYaml doSelfDescribedYaml = new DataObjectYaml(bundleYaml);
        doSelfDescribedYaml.setImmutable(true);
        return doSelfDescribedYaml;
    }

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

    public String getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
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

    public List<EoYaml> getEos() {
        return eos;
    }

    public void setEos(List<EoYaml> eos) {
        this.eos = eos;
    }

    public List<DtoYaml> getApiDtos() {
        return apiDtos;
    }

    public void setApiDtos(List<DtoYaml> apiDtos) {
        this.apiDtos = apiDtos;
    }

    public List<ApiDefYaml> getApis() {
        return apis;
    }

    public void setApis(List<ApiDefYaml> apis) {
        this.apis = apis;
    }

    public boolean isImmutable() {
        return immutable;
    }

    public void setImmutable(boolean immutable) {
        this.immutable = immutable;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
