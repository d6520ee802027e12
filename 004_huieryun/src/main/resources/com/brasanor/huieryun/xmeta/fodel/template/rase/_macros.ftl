<#-- 各模板共用的宏：API方法的签名、实参和默认实现 -->
<#macro signature m><#local rt = m.readRespType().buildStr()>${rt} ${m.code}(<#list m.requestParams! as p>${p.buildStr()} ${p.name}<#sep>, </#list>)</#macro>
<#macro mappedSignature m><#local rt = m.readRespType().buildStr()>${rt} ${m.code}(<#list m.requestParams! as p><#if p.paramType! == "body">@RequestBody <#elseif p.paramType! == "path">@PathVariable("${p.name}") <#else>@RequestParam(name = "${p.name}", required = ${(p.required!false)?c}) </#if>${p.buildStr()} ${p.name}<#sep>, </#list>)</#macro>
<#macro args m><#list m.requestParams! as p>${p.name}<#sep>, </#list></#macro>
<#macro imports list><#list list! as imp>
import ${imp};
</#list></#macro>
<#macro stubBody m><#if m.readRespType().buildStr() != "void">
        // TODO 实现业务逻辑
        return null;
</#if></#macro>
<#macro delegateBody m target>
        <#if m.readRespType().buildStr() != "void">return </#if>${target}.${m.code}(<@args m/>);
</#macro>
