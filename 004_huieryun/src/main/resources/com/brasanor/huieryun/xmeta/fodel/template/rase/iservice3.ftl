<#-- 实体的业务服务接口，方法取自该实体的所有API -->
<#import "_macros.ftl" as m>
package ${basePackage}.biz.service;

<@m.imports typeImports/>

import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;

/**
 * ${eoRemark!entityName} 业务服务
 */
@RaseObject(type = RaseObjectType.ISERVICE)
public interface I${entityName}Service {
<#list apiFodelList as api>
<#list api.methods as method>

    /**
     * ${method.name!method.code}
     */
    <@m.signature method/>;
</#list>
</#list>
}
