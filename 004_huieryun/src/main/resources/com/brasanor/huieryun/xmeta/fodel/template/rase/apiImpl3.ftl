<#-- API实现，委托给实体的业务服务；apiImpl.ftl包含本模板并设置implPackage -->
<#import "_macros.ftl" as m>
<#assign pkg = implPackage!(basePackage + ".biz.apiimpl")>
<#if clazz?contains(".query.")><#assign pkg = pkg + ".query"></#if>
<#assign service = entityName?uncap_first + "Service">
package ${pkg};

<@m.imports typeImportSet/>

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;
import ${clazz};
import ${basePackage}.biz.service.I${entityName}Service;

/**
 * ${groupName!apiName} 实现
 */
@RaseObject(type = RaseObjectType.APIIMPL)
@Service
public class ${apiName[1..]}Impl implements ${apiName} {

    @Resource
    private I${entityName}Service ${service};
<#list methods as method>

    @Override
    public <@m.signature method/> {
<@m.delegateBody method service/>
    }
</#list>
}
