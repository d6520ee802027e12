<#-- 扩展类源码模板：数据模型为 ExtensionDefinition（原始类的属性 + 扩展属性，内部类递归输出） -->
<#macro annotations list tabs>
<#list list![] as a>
${tabs}@${a.name?replace("$", ".")}<#if a.memberValues?? && (a.memberValues?size > 0)>(<#list a.memberValues?keys as k><#local v = a.memberValues[k]>${k} = <#if v.value??><#if v.value?is_number>${v.value?c}<#else>${v.value}</#if><#else>${v.myBoolean?c}</#if><#sep>, </#list>)</#if>
</#list>
</#macro>
<#macro clazz def>
<#local t = def.preTabs>
<#local props = (def.properties![])?sort_by("name")>
<@annotations def.annotations t/>
<#list def.stringAnnotations![] as s>
${t}${s}
</#list>
${t}${def.modifier?trim} class ${def.name}<#if def.parent?? && def.parent != "java.lang.Object"> extends ${def.parent?replace("$", ".")}</#if><#if def.interfaces?? && (def.interfaces?size > 0)> implements <#list def.interfaces as i>${i?replace("$", ".")}<#sep>, </#list></#if> {
<#list props as p>

<@annotations p.annotations t + "\t"/>
${t}	${p.modifier?trim} ${p.type} ${p.name}<#if p.defaultValue??> = ${p.defaultValue}</#if>;
</#list>
<#list props as p>
<#if !p.modifier?contains("static")>

<#if p.getter??>
<@annotations p.getter.annotations t + "\t"/>
${t}	public ${p.getter.returnType} ${p.getter.name}() {
<#else>
${t}	public ${p.type} ${p.outMethodSnippet} {
</#if>
${t}		return this.${p.name};
${t}	}
<#if !p.modifier?contains("final")>

<#if p.setter??>
<@annotations p.setter.annotations t + "\t"/>
${t}	public ${p.setter.returnType} ${p.setter.name}(${p.type} ${p.name}) {
${t}		this.${p.name} = ${p.name};
<#if p.setter.returnType != "void">
${t}		return this;
</#if>
${t}	}
<#else>
${t}	public void ${p.inMethodSnippet} {
${t}		this.${p.name} = ${p.name};
${t}	}
</#if>
</#if>
</#if>
</#list>
<#if def.newInstance0>

${t}	public static ${def.name} newInstance() {
${t}		return new ${def.name}();
${t}	}
</#if>
<#if def.newInstance1>

${t}	public static ${def.name} newInstance(${def.name} source) {
${t}		${def.name} target = new ${def.name}();
<#list props as p>
<#if !p.modifier?contains("static") && !p.modifier?contains("final")>
${t}		target.${p.name} = source.${p.name};
</#if>
</#list>
${t}		return target;
${t}	}
</#if>
<#list (def.innerClassExtensionDefinitions![])?sort_by("name") as inner>

<@clazz inner/>
</#list>
${t}}
</#macro>
package ${pkg};

<#list (imports![])?sort as imp>
${imp}
</#list>

<@clazz .data_model/>
