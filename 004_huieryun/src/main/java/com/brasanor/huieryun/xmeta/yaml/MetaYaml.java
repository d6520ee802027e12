/*
 * Root object that SnakeYAML fills through its setters from one definition file. It holds
 * top-level metadata and type definitions grouped as eos, apiDtos and bizDtos, with eo and apiDto
 * as single-item shorthands. After loading, the caller attaches the source location and calls
 * mergyOne2List, which folds each shorthand into its list before the lists are read.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.brasanor.huieryun.xmeta.util.FileLocation;

import java.util.ArrayList;
import java.util.List;

public class MetaYaml {

    private String apiVersion;
    private String domain;
    private String remark;

    /**
     * A file can give one definition under eo, several under eos, or both. All of them end up in
     * eos.
     */
    private TypeDefYaml eo;
    private List<TypeDefYaml> eos;
    private TypeDefYaml apiDto;
    private List<TypeDefYaml> apiDtos;
    /**
     * bizDtos has no single-item shorthand.
     */
    private List<TypeDefYaml> bizDtos;
    /**
     * 标记定义数据来源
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

    /**
     * Calling this twice appends eo and apiDto to their lists a second time, because the single
     * fields stay set.
     */
    public void mergyOne2List() {
        setEos(mergyOne2List(eo, eos));
        setApiDtos(mergyOne2List(apiDto, apiDtos));
    }

    private List<TypeDefYaml> mergyOne2List(TypeDefYaml oneDef, List<TypeDefYaml> listDef) {
        if (oneDef != null) {
            if (listDef == null) {
                // When there is no list, the result is a new list holding only the single item.
                listDef = new ArrayList<>();
                listDef.add(oneDef);
            } else {
                // The single item goes after the listed ones, so eos [A, B] plus eo C becomes [A,
                // B, C].
                listDef.add(oneDef);
            }
        }
        return listDef;
    }
}
