<#-- 实体的业务服务实现 -->
<#import "_macros.ftl" as m>
package ${basePackage}.biz.service.impl;

<@m.imports typeImports/>

import org.springframework.stereotype.Service;

import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;
import ${basePackage}.biz.service.I${entityName}Service;

/**
 * ${eoRemark!entityName} 业务服务实现
 */
@RaseObject(type = RaseObjectType.SERVICEIMPL)
@Service
public class ${entityName}ServiceImpl implements I${entityName}Service {
<#list apiFodelList as api>
<#list api.methods as method>

    @Override
    public <@m.signature method/> {
<@m.stubBody method/>
    }
</#list>
</#list>
}
