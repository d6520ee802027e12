<#-- DTO类；dto3/extdto包含本模板并设置raseType、extDef -->
<#assign cls = typeName>
<#assign pkg = typePackage>
<#if extDef??><#assign cls = typeName + "ExtDef" + randomNum?c><#assign pkg = typePackage + ".ext"></#if>
package ${pkg};

<#list typeImportSet as imp>
import ${imp};
</#list>
import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.meta.annotation.XmetaAttr;
import com.brasanor.huieryun.meta.annotation.XmetaObject;
<#if raseType??>
import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;
</#if>

/**
 * ${remark!typeName}
 * 由xmeta插件生成
 */
@XmetaObject(type = ObjectType.DTO, desc = "${(remark!'')?j_string}", refs = {<#list refClazz! as r>"${r}"<#sep>, </#list>}, containers = {<#list containerNames as c>"${c}"<#sep>, </#list>})
<#if raseType??>
@RaseObject(type = RaseObjectType.${raseType})
</#if>
<#list annoAttrs as anno>
${anno}
</#list>
public class ${cls}<#if typeInherit?has_content && !extDef??> extends ${typeInherit}</#if> {
<#list attrs as attr>

    /**
     * ${attr.name!attr.code}<#if attr.remark?has_content> ${attr.remark}</#if>
     */
<#list attr.annotations! as anno>
    ${anno}
</#list>
    @XmetaAttr(desc = "${(attr.name!'')?j_string}", ref = "${attr.refClazz!}", refAttr = "${attr.refAttr!}")
    private ${attr.type} ${attr.code};
</#list>
<#list attrs as attr>

    public ${attr.type} get${attr.code?cap_first}() {
        return ${attr.code};
    }

    public <#if chainReturn4setter>${cls}<#else>void</#if> set${attr.code?cap_first}(${attr.type} ${attr.code}) {
        this.${attr.code} = ${attr.code};
<#if chainReturn4setter>
        return this;
</#if>
    }
</#list>
}
