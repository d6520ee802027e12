<#-- 由 ConvertBean2Yaml 生成的单个类的自描述yaml：eo 放在 eos，dto 放在 apiDtos，其余放在 bizDtos -->
apiVersion: 0.0.1
domain: "${(domain!"")?json_string}"
remark: "${(domainRemark!"")?json_string}"
<#if beanType == "eo">eos<#elseif beanType == "dto">apiDtos<#else>bizDtos</#if>:
  - clazz: ${className}
<#if inherit??>
    inherit: ${inherit}
</#if>
<#if tableName?has_content>
    table: ${tableName}
</#if>
<#if classComment?has_content>
    remark: "${classComment?json_string}"
</#if>
    attrs:<#if !fieldInfos?has_content> []</#if>
<#list fieldInfos as f>
      - code: ${f.code}
<#if f.name?has_content>
        name: "${f.name?trim?json_string}"
</#if>
        type: ${f.type}
<#if f.clazz?has_content>
        clazz: ${f.clazz}
</#if>
<#if f.column?has_content>
        column: ${f.column}
</#if>
<#if f.allowEmpty?has_content>
        allowEmpty: ${f.allowEmpty}
</#if>
<#if f.remark?has_content>
        remark: "${f.remark?trim?json_string}"
</#if>
</#list>
