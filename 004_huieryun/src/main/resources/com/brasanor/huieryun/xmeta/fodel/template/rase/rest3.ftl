<#-- 实体的REST控制器，实现该实体的API并委托给业务服务；rest.ftl包含本模板并设置restPackage -->
<#import "_macros.ftl" as m>
<#assign service = entityName?uncap_first + "Service">
package ${restPackage!(basePackage + ".svr.rest")};

<@m.imports typeImports/>

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RestController;

import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;
import ${basePackage}.biz.service.I${entityName}Service;
<#list apiFodelList as api>
import ${api.clazz};
</#list>

/**
 * ${eoRemark!entityName} REST
 */
@RaseObject(type = RaseObjectType.REST)
@RestController
public class ${entityName}Rest implements <#list apiFodelList as api>${api.apiName}<#sep>, </#list> {

    @Resource
    private I${entityName}Service ${service};
<#list apiFodelList as api>
<#list api.methods as method>

    @Override
    public <@m.signature method/> {
<@m.delegateBody method service/>
    }
</#list>
</#list>
}
