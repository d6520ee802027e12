<#-- API接口 -->
<#import "_macros.ftl" as m>
package ${apiPackage};

<@m.imports typeImportSet/>

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.rase.annotation.RaseObjectType;

/**
 * ${groupName!apiName}
 */
@RaseObject(type = RaseObjectType.API, desc = "${(groupName!'')?j_string}")
@RequestMapping("${path!}")
public interface ${apiName} {
<#list methods as method>

    /**
     * ${method.name!method.code}<#if method.descr?has_content> ${method.descr}</#if>
     */
<#if (method.deprecate!0) == 1>
    @Deprecated
</#if>
    @RequestMapping(value = "${method.path!}", method = RequestMethod.${(method.httpMethod!"GET")?upper_case})
    <@m.mappedSignature method/>;
</#list>
}
